package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A message that wraps a plain String and exposes it as a CharSequence. It has no parameters
 * and no cause; its string form is cached once built.
 */
public class FormattedMessage implements FormattedError, FormattedText, CharSequence {
	private static final long serialVersionUID = -8398002534962715992L;
	public transient CharSequence value;
	public FormattedMessage() {
		this(null);
	}
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		// value is transient, so it is rebuilt from format after reading.
		value = format;
	}
	private void writeObject(ObjectOutputStream s) throws IOException {
		// Fills format from value before writing, so text held only in value still gets
		// serialized.
		getMessage();
		s.defaultWriteObject();

}
	public String format;
	@Override
	public void formatTo(StringBuilder buffer) {
		buffer.append(format!=null? format: value);
	}
	@Override
	public char charAt(int index) {
		return value.charAt(index);
	}
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FormattedMessage that = (FormattedMessage) o;

		// Equality and hash use value only; format is ignored.
		return !(value != null ? !value.equals(that.value) : that.value != null);
	}
	@Override
	public String getFormat() {
		return format;
	}
	@Override
	public Object[] getParameters() {
		return null;
	}
	@Override
	public int hashCode() {
		return value != null ? value.hashCode() : 0;
	}
	@Override
	public Throwable getCause() {
		return null;
	}
	@Override
	public int length() {
		// A null value counts as length 0.
		return value==null? 0: value.length();
	}
	@Override
	public CharSequence subSequence(int start, int end) {
		return value.subSequence(start, end);
	}
	@Override
	public String toString() {
		return getMessage();
	}
	@Override
	public String getMessage() {
		String s = format!=null? format: String.valueOf(value);
		// Caches the built string in format; a null value gives the text "null" but is not
		// cached.
		if (value != null) format = s;
		return s;
	}
	public FormattedMessage(String format) {
		this.format = format;
		this.value = format;
	}
}
