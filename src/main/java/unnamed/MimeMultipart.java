/*
 * Splits a multipart body into parts at its delimiter lines, and writes the parts back between
 * those lines. The boundary lives only in contentType, as its boundary parameter: both the parsing
 * constructor and writeTo read it from there. Text before the first delimiter is kept as the
 * preamble and written back first, so a parsed multipart keeps it when written again.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * The body parts of a multipart entity, between lines of "--" and the boundary.
 */
public class MimeMultipart {

    public String contentType;
    public final List<MimePart> parts = new ArrayList<>();
    public byte[] preamble;

    /**
     * An empty multipart of the given sub type ("mixed", "signed" ...) with a new boundary.
     */
    public MimeMultipart(String subtype) {
        // The boundary is quoted and comes from newBoundary, so each new multipart gets its own.
        this.contentType = "multipart/" + subtype + "; boundary=\"" + newBoundary() + "\"";
    }

    public MimeMultipart() {
        this("mixed");
    }

    /**
     * The parts of a multipart body. Each part keeps its octets as they were read, the line end
     * before a boundary line belonging to the boundary.
     */
    public MimeMultipart(byte[] body, String contentType) {
        this.contentType = contentType;
        String boundary = MimePart.getParameter(contentType, "boundary");
        if (boundary == null) {
            throw new MailException("Missing boundary parameter in " + contentType);
        }
        // ISO-8859-1 maps each char to one byte, so the delimiter compares byte for byte with the
        // body.
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int partStart = -1;
        int pos = 0;
        // The body is scanned one line at a time: pos is a line start and lineEnd its '\n', or
        // body.length for a last line without one.
        while (pos <= body.length) {
            int lineEnd = pos;
            while (lineEnd < body.length && body[lineEnd] != '\n') {
                lineEnd++;
            }
            int after = pos + delimiter.length;
            // The boundary must end the delimiter: "--" for the last, else only white space.
            if (startsWith(body, pos, delimiter) && (after >= body.length || body[after] == '-' || Character.isWhitespace(body[after]))) {
                // With boundary "b", the line "--b--" closes the body, while "--b" or "--b-x" only
                // starts a new part.
                boolean close = after + 1 < body.length && body[after] == '-' && body[after + 1] == '-';
                if (partStart < 0) {
                    // The preamble keeps the line end before the first delimiter.
                    preamble = new byte[pos];
                    System.arraycopy(body, 0, preamble, 0, pos);
                } else {
                    int end = pos;
                    // The CRLF before the boundary line is part of the boundary.
                    if (end > partStart && body[end - 1] == '\n') {
                        end--;
                        if (end > partStart && body[end - 1] == '\r') {
                            end--;
                        }
                    }
                    byte[] part = new byte[end - partStart];
                    System.arraycopy(body, partStart, part, 0, part.length);
                    // Each part becomes a MimePart read from its own octets.
                    parts.add(new CipherOutput(new ByteArrayInputStream(part)));
                }
                if (close) {
                    return;
                }
                // The next part starts after the delimiter line's '\n', so anything after the
                // boundary on that line is dropped.
                partStart = lineEnd + 1;
            }
            pos = lineEnd + 1;
        }
        // A body with no delimiter line at all cannot be split.
        if (partStart < 0) {
            throw new MailException("Missing start boundary");
        }
        // For "--b\r\nhello" partStart is 5, so "hello" becomes the last part; a body ending right
        // after a delimiter line adds none.
        if (partStart < body.length) {
            // No closing boundary: the rest is the last part.
            byte[] part = new byte[body.length - partStart];
            System.arraycopy(body, partStart, part, 0, part.length);
            parts.add(new CipherOutput(new ByteArrayInputStream(part)));
        }
    }

    private static boolean startsWith(byte[] data, int pos, byte[] prefix) {
        if (pos + prefix.length > data.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[pos + i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Twelve random bytes give 24 hex digits after the fixed prefix.
     */
    public static String newBoundary() {
        byte[] random = new byte[12];
        new SecureRandom().nextBytes(random);
        StringBuilder buf = new StringBuilder("----=_Part_");
        for (byte b : random) {
            buf.append(String.format("%02x", b & 0xff));
        }
        return buf.toString();
    }

    public String getContentType() {
        return contentType;
    }

    public int getCount() {
        return parts.size();
    }

    public MimePart getBodyPart(int index) {
        return parts.get(index);
    }

    public void addBodyPart(MimePart part) {
        parts.add(part);
    }

    public void writeTo(OutputStream out) throws IOException {
        byte[] boundary = ("--" + MimePart.getParameter(contentType, "boundary")).getBytes(StandardCharsets.ISO_8859_1);
        if (preamble != null) {
            out.write(preamble);
        }
        for (MimePart part : parts) {
            out.write(boundary);
            // Each part ends with a CRLF that belongs to the next delimiter line, so the parser
            // strips it again on reading.
            out.write(new byte[] {'\r', '\n'});
            part.writeTo(out);
            out.write(new byte[] {'\r', '\n'});
        }
        out.write(boundary);
        // The two dashes make this the closing delimiter; nothing is written after it.
        out.write(new byte[] {'-', '-', '\r', '\n'});
    }
}
