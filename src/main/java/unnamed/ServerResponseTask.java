/*
 * Reads one HTTP status line and turns it into a response object. readResponse clears the reused
 * line buffer, reads a single line into it, and parses the whole buffer as a status line with the
 * inherited lineParser. It then hands the StatusLine to the response factory with a null second
 * argument. A null factory passed to the constructor falls back to
 * DefaultResponseFactory.INSTANCE.
 */
package unnamed;

import java.io.IOException;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.config.MessageConstraints;
import org.apache.http.message.LineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.util.CharArrayBuffer;

public class ServerResponseTask extends MessageParserBase<HttpRequest> {
	public final ResponseFactory responseParserFactory;
	public final CharArrayBuffer lineBuf;

	public ServerResponseTask(final InputSource inBuffer,
											 final LineParser responseWriterFactory,
											 final ResponseFactory responseParserFactory, final MessageConstraints params) {
		super(inBuffer, responseWriterFactory, params);
		this.responseParserFactory = responseParserFactory != null ? responseParserFactory : DefaultResponseFactory.INSTANCE;
		this.lineBuf = new CharArrayBuffer(128);
	}

	@Override
	public HttpRequest readResponse(final InputSource inBuffer) throws IOException {
		this.lineBuf.clear();
		final int i = inBuffer.readInto(this.lineBuf);
		// A result of -1 means the stream ended before any line arrived.
		if (i == -1) {
			throw new NoHttpResponseException("The target server failed to respond");
		}
		final ParserCursor cursor = new ParserCursor(0, this.lineBuf.length());
		final StatusLine sl = lineParser.parseStatusLine(this.lineBuf, cursor);
		return this.responseParserFactory.newResponse(sl, null);
	}
}
