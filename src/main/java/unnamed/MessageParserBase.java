/*
 * Builds an HTTP message from an InputSource. parse first has the subclass read the first line
 * through readResponse, then reads the header block with parseHeaders, sets the parsed headers on
 * the message and empties headerLines. headerLines is one list kept for the instance and passed to
 * parseHeaders, which appends to it, so clearing it keeps one message's raw lines out of the next.
 * MessageConstraints bounds the header count and the joined line length, and a limit of zero or
 * below turns that check off.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.ParseException;
import org.apache.http.ProtocolException;
import org.apache.http.config.MessageConstraints;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.LineParser;
import org.apache.http.util.CharArrayBuffer;

/**
 * Reads the head of an HTTP message: the first line (through {@link #readResponse}) and then
 * the header lines up to the empty line, joining folded continuation lines.
 */
public abstract class MessageParserBase<T extends HttpMessage> {

    public final InputSource sessionBuffer;
    public final MessageConstraints messageConstraints;
    public final List<CharArrayBuffer> headerLines;
    public final LineParser lineParser;

    public MessageParserBase(final InputSource buffer, final LineParser lineParser,
            final MessageConstraints constraints) {
        this.sessionBuffer = buffer;
        // A null parser or null constraints falls back to the library defaults.
        this.lineParser = lineParser != null ? lineParser : BasicLineParser.INSTANCE;
        this.messageConstraints = constraints != null ? constraints : MessageConstraints.DEFAULT;
        this.headerLines = new ArrayList<CharArrayBuffer>();
    }

    /**
     * Reads the first line of the message and creates the message from it.
     */
    public abstract T readResponse(InputSource inBuffer) throws IOException, HttpException;

    public T parse() throws IOException, HttpException {
        final T message;
        try {
            message = readResponse(this.sessionBuffer);
        } catch (final ParseException px) {
            // A parse error in the first line surfaces as ProtocolException, the same type that
            // header parse errors raise.
            throw new ProtocolException(px.getMessage(), px);
        }
        final Header[] headers = parseHeaders(this.sessionBuffer,
                this.messageConstraints.getMaxHeaderCount(),
                this.messageConstraints.getMaxLineLength(),
                this.lineParser, this.headerLines);
        message.setHeaders(headers);
        this.headerLines.clear();
        return message;
    }

    public static Header[] parseHeaders(final InputSource inBuffer, final int maxHeaderCount,
            final int maxLineLen, final LineParser parser, final List<CharArrayBuffer> headerLines)
            throws HttpException, IOException {
        CharArrayBuffer current = null;
        CharArrayBuffer previous = null;
        for (;;) {
            // current is reused after a continuation line because its text was already copied into
            // previous. After a stored line it is null and needs a fresh buffer, since the stored
            // buffer stays in headerLines.
            if (current == null) {
                current = new CharArrayBuffer(64);
            } else {
                current.clear();
            }
            final int l = inBuffer.readInto(current);
            // End of stream or an empty line ends the header block.
            if (l == -1 || current.length() < 1) {
                break;
            }
            // A line starting with white space continues the header before it.
            if ((current.charAt(0) == ' ' || current.charAt(0) == '\t') && previous != null) {
                int i = 0;
                while (i < current.length()) {
                    final char ch = current.charAt(i);
                    if (ch != ' ' && ch != '\t') {
                        break;
                    }
                    i++;
                }
                // The joined length is previous, one space, and the text after the leading white
                // space. For example, previous at 10 chars plus current "  b" (3 chars, i = 2)
                // gives 10 + 1 + 1 = 12, which exceeds a limit of 11.
                if (maxLineLen > 0
                        && previous.length() + 1 + current.length() - i > maxLineLen) {
                    throw new IOException("Maximum line length limit exceeded");
                }
                previous.append(' ');
                previous.append(current, i, current.length() - i);
            } else {
                headerLines.add(current);
                previous = current;
                current = null;
            }
            // The check runs after every line, continuation lines included, so with maxHeaderCount
            // 3, storing the third line throws.
            if (maxHeaderCount > 0 && headerLines.size() >= maxHeaderCount) {
                throw new IOException("Maximum header count exceeded");
            }
        }
        final Header[] headers = new Header[headerLines.size()];
        for (int i = 0; i < headerLines.size(); i++) {
            try {
                headers[i] = parser.parseHeader(headerLines.get(i));
            } catch (final ParseException ex) {
                throw new ProtocolException(ex.getMessage());
            }
        }
        return headers;
    }
}
