/*
 * Holds a settable character sequence and exposes it as formatted text, as an error message and as
 * a CharSequence. Most calls delegate to the held sequence, and clear() sets it back to null.
 */
package unnamed;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Mutable message backed by a character sequence.
 */
public class MutableMessage implements FormattedError, FormattedText,
    CharSequence, ThrowableHolder {

  /**
   * A serial version UID.
   */
  private static final long serialVersionUID = -9199974506498249809L;

  /**
   * The message.
   */
  public CharSequence message;

  @Override
  public void formatTo(StringBuilder out) {
    out.append(message);
  }

  /**
   * Sets a message.
   *
   * @param message a message
   */
  public void setMessage(final String message) {
    this.message = message;
  }

  @Override
  public char charAt(final int i) {
    return this.message.charAt(i);
  }

  @Override
  public void clear() {
    this.message = null;
  }

   @Override
  public String getFormat() {
    // Only a String message counts as a format. Any other CharSequence yields null, and
    // getParameters always returns no arguments.
    if (message instanceof String) {
      return (String) message;
    }

    return null;
  }

  @Override
  public Object[] getParameters() {
    return ArrayUtils.EMPTY_OBJECT_ARRAY;
  }

  @Override
  public Throwable getCause() {
    return null;
  }
  
  @Override
  public int length() {
    // Treats a cleared message as empty. charAt and subSequence, by contrast, need a non-null
    // message, and getMessage renders null as "null".
    return message == null ? 0 : message.length();
  }

  @Override
  public CharSequence subSequence(final int start, final int end) {
    return this.message.subSequence(start, end);
  }

  @Override
  public String getMessage() {
    return String.valueOf(this.message);
  }

}
