/*
 * Static helpers for two layers of mail text. decodeText and encodeText turn header values into
 * and out of RFC 2047 encoded words, and decode and encode apply a body's transfer encoding.
 * Quoted-printable decoding serves both layers: header Q words go through decodeQuotedPrintable
 * after underscores become spaces. A header word that fails to decode is kept as written, while
 * body decoding passes Base64 errors on to the caller.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encoded words in header text (RFC 2047) and the content transfer encodings of MIME bodies.
 */
public final class HeaderDecoder {

    /**
     * Groups are the charset, B or Q, and the encoded text. The text may not contain '?', so a
     * word ends at the first "?=".
     */
    public static final Pattern ENCODED_WORD = Pattern.compile("=\\?([^?]+)\\?([bBqQ])\\?([^?]*)\\?=");

    /**
     * Decodes the encoded words of a header value; whitespace between two encoded words is
     * dropped. Words that cannot be decoded stay as they are.
     */
    public static String decodeText(String text) {
        // Without "=?" there can be no encoded word; null comes back as null.
        if (text == null || !text.contains("=?")) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        Matcher m = ENCODED_WORD.matcher(text);
        int last = 0;
        boolean previousWasEncoded = false;
        while (m.find()) {
            String between = text.substring(last, m.start());
            // Whitespace between two decoded words is dropped, so "=?UTF-8?Q?a?= =?UTF-8?Q?b?="
            // gives "ab". Text after a plain word or a failed word is kept.
            if (!(previousWasEncoded && between.trim().isEmpty())) {
                out.append(between);
            }
            String decoded = decodeWord(m.group(1), m.group(2), m.group(3));
            // A word that fails is copied raw and counts as plain, so the whitespace after it
            // survives.
            out.append(decoded != null ? decoded : m.group());
            previousWasEncoded = decoded != null;
            last = m.end();
        }
        // Appends whatever follows the last word.
        out.append(text.substring(last));
        return out.toString();
    }

    /**
     * Decodes the encoded words (display names) of an address header.
     */
    public static String decodeAddress(String addresses) {
        return decodeText(addresses);
    }

    /**
     * Plain ASCII stays as it is; other text becomes one UTF-8 "Q" encoded word.
     */
    public static String encodeText(String text) {
        if (text == null) {
            return null;
        }
        boolean ascii = true;
        for (int i = 0; i < text.length(); i++) {
            // Only printable ASCII and tab count as plain; any other control character or anything
            // above '~' forces encoding.
            if (text.charAt(i) > 0x7e || (text.charAt(i) < 0x20 && text.charAt(i) != '\t')) {
                ascii = false;
                break;
            }
        }
        if (ascii) {
            return text;
        }
        StringBuilder out = new StringBuilder("=?UTF-8?Q?");
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            // In Q, '_' stands for space, so a real '_', '=' and '?' must be escaped. For example,
            // "é" is UTF-8 bytes C3 A9, written "=C3=A9".
            if (c == ' ') {
                out.append('_');
            } else if (c > 0x20 && c < 0x7f && c != '=' && c != '?' && c != '_') {
                out.append((char) c);
            } else {
                out.append('=').append(String.format("%02X", c));
            }
        }
        // The whole text goes into one word, however long.
        return out.append("?=").toString();
    }

    private static String decodeWord(String charset, String encoding, String text) {
        try {
            // A charset such as "UTF-8*en" keeps only "UTF-8".
            int star = charset.indexOf('*');
            if (star >= 0) {
                // RFC 2231 language suffix
                charset = charset.substring(0, star);
            }
            byte[] bytes;
            if (encoding.equalsIgnoreCase("B")) {
                bytes = Base64.getMimeDecoder().decode(text);
            } else {
                bytes = decodeQuotedPrintable(text.replace('_', ' ').getBytes(StandardCharsets.US_ASCII));
            }
            return new String(bytes, Charset.forName(charset));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Decodes a body in the given transfer encoding; 7bit, 8bit, binary and unknown encodings
     * are taken as they are.
     */
    public static byte[] decode(byte[] content, String encoding) {
        if (encoding == null) {
            return content;
        }
        // Matched ignoring case and surrounding spaces, so " Base64" works. A Base64 error is not
        // caught here.
        switch (encoding.trim().toLowerCase(Locale.ROOT)) {
            case "base64":
                return Base64.getMimeDecoder().decode(content);
            case "quoted-printable":
                return decodeQuotedPrintable(content);
            default:
                return content;
        }
    }

    /**
     * Encodes a body in the given transfer encoding: base64 in lines of 76, quoted-printable
     * with soft breaks, anything else as it is with CRLF line ends.
     */
    public static byte[] encode(byte[] content, String encoding) {
        String name = encoding == null ? "7bit" : encoding.trim().toLowerCase(Locale.ROOT);
        switch (name) {
            case "base64": {
                // The MIME encoder puts CRLF after every 76 characters but none after the last
                // line. One is appended so the body ends on a line end, and empty input stays
                // empty.
                byte[] encoded = Base64.getMimeEncoder(76, new byte[] {'\r', '\n'}).encode(content);
                if (encoded.length == 0) {
                    return encoded;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(encoded, 0, encoded.length);
                out.write('\r');
                out.write('\n');
                return out.toByteArray();
            }
            case "quoted-printable":
                return encodeQuotedPrintable(content);
            case "binary":
                return content;
            default:
                // 7bit, 8bit, unknown names and null get their line ends made CRLF.
                return canonicalize(content);
        }
    }

    /**
     * Line ends made CRLF: a bare CR or LF becomes CRLF.
     */
    public static byte[] canonicalize(byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(content.length + 16);
        for (int i = 0; i < content.length; i++) {
            byte b = content[i];
            // A CR followed by LF is one line end, so the LF is skipped rather than giving a
            // second CRLF. "a\r\nb", "a\rb" and "a\nb" all become "a\r\nb".
            if (b == '\r') {
                out.write('\r');
                out.write('\n');
                if (i + 1 < content.length && content[i + 1] == '\n') {
                    i++;
                }
            } else if (b == '\n') {
                out.write('\r');
                out.write('\n');
            } else {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    public static byte[] decodeQuotedPrintable(byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(content.length);
        for (int i = 0; i < content.length; i++) {
            byte b = content[i];
            if (b == '=') {
                // An '=' before a line end (CRLF, CR or LF) is a soft break: both are dropped and
                // the lines join.
                if (i + 1 < content.length && (content[i + 1] == '\r' || content[i + 1] == '\n')) {
                    // soft line break
                    i++;
                    if (content[i] == '\r' && i + 1 < content.length && content[i + 1] == '\n') {
                        i++;
                    }
                    continue;
                }
                // An escape needs two more bytes and two hex digits. "=ZZ", or "=4" at the end,
                // fails this test, and the '=' is copied as it is.
                if (i + 2 < content.length) {
                    int hi = Character.digit(content[i + 1], 16);
                    int lo = Character.digit(content[i + 2], 16);
                    if (hi >= 0 && lo >= 0) {
                        // "=3D" gives hi 3 and lo 13, which is 0x3D, the byte '='.
                        out.write((hi << 4) | lo);
                        i += 2;
                        continue;
                    }
                }
            }
            out.write(b);
        }
        return out.toByteArray();
    }

    public static byte[] encodeQuotedPrintable(byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(content.length + 32);
        int lineLength = 0;
        for (int i = 0; i < content.length; i++) {
            int c = content[i] & 0xff;
            // Line ends in the content are kept as CRLF rather than encoded, and the line count
            // starts again.
            if (c == '\r' || c == '\n') {
                out.write('\r');
                out.write('\n');
                if (c == '\r' && i + 1 < content.length && content[i + 1] == '\n') {
                    i++;
                }
                lineLength = 0;
                continue;
            }
            boolean lineEndFollows = i + 1 == content.length || content[i + 1] == '\r' || content[i + 1] == '\n';
            // '=' is always escaped. A space or tab just before a line end or at the very end
            // becomes =20 or =09, so trailing whitespace survives transport.
            boolean literal = (c >= 33 && c <= 126 && c != '=') || ((c == ' ' || c == '\t') && !lineEndFollows);
            int width = literal ? 1 : 3;
            // Lines stay within 76 characters: 75 of content plus the '=' of a soft break. At
            // length 73, a three-byte escape would reach 76, so the break comes first.
            if (lineLength + width > 75) {
                out.write('=');
                out.write('\r');
                out.write('\n');
                lineLength = 0;
            }
            if (literal) {
                out.write(c);
            } else {
                byte[] hex = String.format("=%02X", c).getBytes(StandardCharsets.US_ASCII);
                out.write(hex, 0, hex.length);
            }
            lineLength += width;
        }
        return out.toByteArray();
    }
}
