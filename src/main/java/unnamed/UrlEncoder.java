/*
 * Percent-encodes and decodes URL text at the byte level. Encoding turns characters into bytes
 * with the given charset (UTF-8 when null), then writes each byte as-is when it is in a
 * safe-character BitSet, as '+' for a space if requested, and otherwise as %XX in uppercase hex.
 * Decoding turns %XX escapes back into bytes and decodes them with the charset. The static
 * initializer fills the BitSets before creating the two shared encoders that wrap them.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;

public class UrlEncoder {
    public static final UrlEncoder UNRESERVED_ENCODER;
    public static final UrlEncoder LENIENT_ENCODER;

    // : / ? # [ ] @
    public static final BitSet GEN_DELIMS = new BitSet(256);
    // ! $ & ' ( ) * + , ; =
    public static final BitSet SUB_DELIMS = new BitSet(256);

    // A-Z a-z 0-9 - . _ ~
    public static final BitSet UNRESERVED = new BitSet(256);

    // unreserved and sub-delims
    public static final BitSet USERINFO = new BitSet(256);

    /**
     * Letters, digits and the symbols set below; it includes # and & but leaves out ' ( ) * , ; =
     * and several general delimiters.
     */
    public static final BitSet LENIENT_CHARS;

    static {
        GEN_DELIMS.set(':');
        GEN_DELIMS.set('/');
        GEN_DELIMS.set('?');
        GEN_DELIMS.set('#');
        GEN_DELIMS.set('[');
        GEN_DELIMS.set(']');
        GEN_DELIMS.set('@');

        SUB_DELIMS.set('!');
        SUB_DELIMS.set('$');
        SUB_DELIMS.set('&');
        SUB_DELIMS.set('\'');
        SUB_DELIMS.set('(');
        SUB_DELIMS.set(')');
        SUB_DELIMS.set('*');
        SUB_DELIMS.set('+');
        SUB_DELIMS.set(',');
        SUB_DELIMS.set(';');
        SUB_DELIMS.set('=');

        for (int i = 'a'; i <= 'z'; i++) {
            UNRESERVED.set(i);
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            UNRESERVED.set(i);
        }
        for (int i = '0'; i <= '9'; i++) {
            UNRESERVED.set(i);
        }
        UNRESERVED.set('-');
        UNRESERVED.set('.');
        UNRESERVED.set('_');
        UNRESERVED.set('~');

        // Runs after both source sets are filled, since or copies only the bits already set.
        USERINFO.or(SUB_DELIMS);
        USERINFO.or(UNRESERVED);

        LENIENT_CHARS = new BitSet(256);
        for (int i = 'a'; i <= 'z'; i++) {
            LENIENT_CHARS.set(i);
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            LENIENT_CHARS.set(i);
        }
        for (int i = '0'; i <= '9'; i++) {
            LENIENT_CHARS.set(i);
        }
        LENIENT_CHARS.set('!');
        LENIENT_CHARS.set('#');
        LENIENT_CHARS.set('$');
        LENIENT_CHARS.set('&');
        LENIENT_CHARS.set('+');
        LENIENT_CHARS.set('-');
        LENIENT_CHARS.set('.');
        LENIENT_CHARS.set('^');
        LENIENT_CHARS.set('_');
        LENIENT_CHARS.set('`');
        LENIENT_CHARS.set('|');
        LENIENT_CHARS.set('~');

        // Created last so the sets they wrap are already filled; each encoder holds the same
        // BitSet object, not a copy.
        UNRESERVED_ENCODER = new UrlEncoder(UNRESERVED);
        LENIENT_ENCODER = new UrlEncoder(LENIENT_CHARS);
    }

    /**
     * One bit per byte value 0-255; bytes whose bit is set are written unescaped.
     */
    public final BitSet safeChars;

    public UrlEncoder(final BitSet safeChars) {
        this.safeChars = safeChars;
    }

    /**
     * Leaves '+' as it is; only %XX escapes are decoded.
     */
    public static String decode2(final CharSequence content, final Charset charset) {
        return decodePercent(content, charset, false);
    }

    public static String decodePercent(final CharSequence content, final Charset charset, final boolean plusAsBlank) {
        if (content == null) {
            return null;
        }
        // Each input char adds at most one byte, and a three-char escape adds one, so
        // content.length() is always enough capacity.
        final ByteBuffer bb = ByteBuffer.allocate(content.length());
        final CharBuffer cb = CharBuffer.wrap(content);
        while (cb.hasRemaining()) {
            final char c = cb.get();
            // A '%' with fewer than two chars after it is copied as a plain byte, so "%4" stays
            // "%4".
            if (c == '%' && cb.remaining() >= 2) {
                final char u = cb.get();
                final char l = cb.get();
                final int u1 = Character.digit(u, 16);
                final int l1 = Character.digit(l, 16);
                // For %2F the byte is 2 * 16 + 15 = 47, the code of '/'; an invalid pair such as
                // %G1 is copied as three bytes.
                if (u1 != -1 && l1 != -1) {
                    bb.put((byte) ((u1 << 4) + l1));
                } else {
                    bb.put((byte) '%');
                    bb.put((byte) u);
                    bb.put((byte) l);
                }
            } else if (plusAsBlank && c == '+') {
                bb.put((byte) ' ');
            } else {
                // The cast keeps only the low 8 bits, so only chars below 256 pass through
                // unchanged.
                bb.put((byte) c);
            }
        }
        ((Buffer) bb).flip();
        // After the flip the buffer covers exactly the bytes written; Charset.decode puts
        // replacement characters in place of byte sequences invalid for the charset.
        final Charset cs = charset != null ? charset : StandardCharsets.UTF_8;
        return cs.decode(bb).toString();
    }

    /**
     * Null input gives null; otherwise only UNRESERVED bytes stay literal and spaces become %20.
     */
    public static String encode2(final CharSequence content, final Charset charset) {
        if (content == null) {
            return null;
        }
        final StringBuilder buf = new StringBuilder();
        appendUnreserved(buf, content, charset);
        return buf.toString();
    }

    public static void appendUnreserved(
            final StringBuilder buf,
            final CharSequence content,
            final Charset charset) {
        appendEncoded(buf, content, charset, UNRESERVED, false);
    }

    public static void appendEncoded(
            final StringBuilder buf,
            final CharSequence content,
            final Charset charset,
            final BitSet safeChars,
            final boolean blankAsPlus) {
        if (content == null) {
            return;
        }
        final CharBuffer cb = CharBuffer.wrap(content);
        final Charset cs = charset != null ? charset : StandardCharsets.UTF_8;
        final ByteBuffer bb = cs.encode(cb);
        while (bb.hasRemaining()) {
            final byte b = bb.get();
            // Masking gives the unsigned value 0-255 for the BitSet lookup and the hex digits, so
            // a byte of -1 becomes 255 and is written as %FF.
            final int current = b & 0xff;
            if (safeChars.get(current)) {
                buf.append((char) current);
            } else if (blankAsPlus && current == ' ') {
                buf.append("+");
            } else {
                buf.append("%");
                char hex1 = Character.toUpperCase(Character.forDigit((current >> 4) & 0xF, 16));
                // b & 0xF equals current & 0xF, so the low hex digit is the same from either
                // value.
                char hex2 = Character.toUpperCase(Character.forDigit(b & 0xF, 16));
                buf.append(hex1);
                buf.append(hex2);
            }
        }
    }

    /**
     * Like appendUnreserved, but the caller chooses whether spaces become '+', as in form
     * encoding.
     */
    public static void appendEncodedPlus(
            final StringBuilder buf,
            final CharSequence content,
            final Charset charset,
            final boolean blankAsPlus) {
        appendEncoded(buf, content, charset, UNRESERVED, blankAsPlus);
    }

}
