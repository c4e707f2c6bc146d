/*
 * Holds an ATTACH property whose value is either a URI or encoded binary content, chosen by the
 * ENCODING parameter. setValue stores into binaryValue when ENCODING is present and into uri
 * otherwise. getValue reverses that: it turns the URI back into text, or decodes the bytes with
 * the decoder registered for that encoding.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URI;

public class AttachProperty extends NamedAttribute {

	private static final long serialVersionUID = 4439949507756383452L;

	public URI uri;
	public byte[] binaryValue;

	public AttachProperty() {
		super("ATTACH", DateDefaults.getInstance());
	}

	@Override
	public final String getValue() {
		String value = null;

		// A set uri wins over binaryValue, so a property holding both reads back as the URI text.
		if (getUri() != null) {
			value = UriConverter.toText(ValueFormatter.format(getUri()));
		} else if (getBinaryValue() != null) {
			try {
				ContentDecoder decoder = DecoderRegistry.getInstance().getDecoder(
						(Encoding) getParameter("ENCODING"));
				value = new String(decoder.decode(getBinaryValue()));
			} catch (UnsupportedEncodingException e) {
				// TODO handle exception
				value = null;
			} 
		}

		return value;
	}

	@Override
	public final void setValue(String value) {
		if (getParameter("ENCODING") != null) {
			try {
				EncoderRegistry registry = EncoderRegistry.getInstance();
				ContentEncoder encoder = registry.getEncoder(
						(Encoding) getParameter("ENCODING"));
				binaryValue = encoder.encode(value.getBytes());
			} catch (java.io.UnsupportedEncodingException | AppException e) {
				// TODO handle exception
			}
		} else {
			uri = UriConverter.toUri(value);
		}
	}

	public final byte[] getBinaryValue() {
		return binaryValue;
	}

	public final URI getUri() {
		return uri;
	}
}
