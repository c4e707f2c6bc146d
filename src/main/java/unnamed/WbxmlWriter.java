package unnamed;

import android.content.ContentValues;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes an ActiveSync WBXML document (version 1.3, UTF-8, no string table). Tags are numbered
 * as in WbxmlTags; code page switches are written when a tag's page differs from the last one. A
 * start tag is held back until its first content, so an element that gets none is written empty.
 */
public class WbxmlWriter {
    public final ByteArrayOutputStream out = new ByteArrayOutputStream();
    public int page = 0;
    public int depth = 0;
    /**
     * The start tag not written yet, or -1
     */
    public int pendingTag = -1;

    public WbxmlWriter() {
        out.write(0x03); // version 1.3
        out.write(0x01); // unknown public identifier
        out.write(106); // UTF-8
        out.write(0); // no string table
    }

    public WbxmlWriter start(int tag) throws IOException {
        writePending(true);
        pendingTag = tag;
        depth++;
        return this;
    }

    public WbxmlWriter end() throws IOException {
        if (depth == 0) {
            throw new IOException("end() without an open element");
        }
        if (pendingTag >= 0) {
            writePending(false);
        } else {
            out.write(WbxmlParser.END_TOKEN);
        }
        depth--;
        return this;
    }

    /**
     * Writes an element without content.
     */
    public WbxmlWriter tag(int tag) throws IOException {
        start(tag);
        return end();
    }

    /**
     * Writes an element holding the text value.
     */
    public WbxmlWriter data(int tag, String value) throws IOException {
        if (value == null) {
            throw new IOException("No value for tag " + WbxmlTags.getName(tag));
        }
        start(tag);
        writePending(true);
        out.write(WbxmlParser.STR_I);
        out.write(value.getBytes("UTF-8"));
        out.write(0);
        return end();
    }

    /**
     * Writes length bytes of the stream as opaque data into the open element.
     */
    public WbxmlWriter opaque(InputStream in, int length) throws IOException {
        writePending(true);
        out.write(WbxmlParser.OPAQUE_TOKEN);
        writeInt(length);
        byte[] buffer = new byte[8192];
        int left = length;
        while (left > 0) {
            int count = in.read(buffer, 0, Math.min(buffer.length, left));
            if (count < 0) {
                throw new IOException("Opaque data ended " + left + " bytes early");
            }
            out.write(buffer, 0, count);
            left -= count;
        }
        return this;
    }

    /**
     * Writes the value of key as an element, when the values hold one.
     */
    public void writeField(ContentValues values, String key, int tag) throws IOException {
        String value = values.getAsString(key);
        if (value != null && value.length() > 0) {
            data(tag, value);
        }
    }

    /**
     * Checks that every element was closed.
     */
    public void done() throws IOException {
        if (depth != 0) {
            throw new IOException("Document done with " + depth + " elements open");
        }
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public final void writePending(boolean hasContent) {
        if (pendingTag < 0) {
            return;
        }
        int tagPage = pendingTag >>> WbxmlTags.PAGE_SHIFT;
        if (tagPage != page) {
            out.write(WbxmlParser.SWITCH_PAGE);
            out.write(tagPage);
            page = tagPage;
        }
        int token = pendingTag & WbxmlTags.PAGE_MASK;
        out.write(hasContent ? token | 0x40 : token);
        pendingTag = -1;
    }

    public final void writeInt(int value) {
        byte[] bytes = new byte[5];
        int index = bytes.length;
        do {
            bytes[--index] = (byte) (value & 0x7F);
            value >>>= 7;
        } while (value != 0);
        for (int i = index; i < bytes.length - 1; i++) {
            bytes[i] |= (byte) 0x80;
        }
        out.write(bytes, index, bytes.length - index);
    }
}
