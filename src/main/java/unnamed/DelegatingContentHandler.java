/*
 * Passes content reading and writing on to a fallback Query when one is set. Without a fallback,
 * reading returns the attachment's raw stream and writing throws ParsingException naming the
 * stored content's type.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class DelegatingContentHandler implements Query {

	public ContentFlavor[] handlers = null;
	public Query fallbackHandler;
	public AttachmentSource content;

	public DelegatingContentHandler(Query fallbackHandler, AttachmentSource content) {
		this.content = content;
		this.fallbackHandler = fallbackHandler;
	}

	@Override
	public Object readFrom(AttachmentSource attachment) throws IOException {
		if (fallbackHandler != null) {
			return fallbackHandler.readFrom(attachment);
		} else {
			return attachment.openStream();
		}
	}

	@Override
	public void writeTo(Object obj, String contentType, OutputStream outputStream) throws IOException {
		if (this.fallbackHandler == null) {
			throw new ParsingException(
					"no DCH for content type " + content.getContentType());
		}
		this.fallbackHandler.writeTo(obj, contentType, outputStream);
	}
}
