package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an ActiveSync WBXML stream element by element. Tags are numbered as in WbxmlTags,
 * (code page << 6) | token. nextTag(endTag) returns the next start tag inside the element endTag
 * (0 for the whole document), or END once that element closes; the current tag's content is read
 * with getValue(), getValueInt(), getValueBytes() or getValueStream(), or passed over with
 * skipTag(). A stream that ends inside an element, or holds a token that is not ActiveSync's, is
 * a ParserError.
 */
public class WbxmlParser {
    public static final int START_DOCUMENT = 0;
    public static final int DONE = 1;
    public static final int START = 2;
    public static final int END = 3;
    public static final int TEXT = 4;
    public static final int OPAQUE = 5;
    public static final int END_DOCUMENT = 3;

    // WBXML global tokens
    public static final int SWITCH_PAGE = 0x00;
    public static final int END_TOKEN = 0x01;
    public static final int STR_I = 0x03;
    public static final int OPAQUE_TOKEN = 0xC3;

    public InputStream in;
    public String name = "WbxmlParser";
    /**
     * The start tag last returned by nextTag, with its code page
     */
    public int tag;
    public String text;
    public byte[] opaque;
    /**
     * Where the stream stands; shared with the parsers an element is handed to
     */
    public final Position position;

    /**
     * The reading position in a stream: the open elements and the kind of the token last read.
     */
    public static class Position {
        public int page;
        public int depth;
        public int[] startTags = new int[32];
        /**
         * START, END, TEXT, OPAQUE or DONE
         */
        public int type = START_DOCUMENT;
        /**
         * Set when the current start tag has no content, so no END follows it
         */
        public boolean noContent;
    }

    public WbxmlParser(InputStream in) throws IOException {
        this.in = in;
        this.position = new Position();
        readHeader();
    }

    /**
     * Goes on reading the stream where the given parser stands, e.g. to hand one element to a
     * parser of its own; the given parser goes on after what this one read.
     */
    public WbxmlParser(WbxmlParser parser) throws IOException {
        this.in = parser.in;
        this.name = parser.name;
        this.tag = parser.tag;
        this.position = parser.position;
    }

    public void setName(String name) {
        this.name = name;
    }

    public final void readHeader() throws IOException {
        readByte(); // version
        readMultiByteInt(); // public identifier
        readMultiByteInt(); // charset (UTF-8)
        int stringTableLength = readMultiByteInt();
        for (int i = 0; i < stringTableLength; i++) {
            readByte();
        }
    }

    /**
     * Returns the next start tag within the element endTag, or END when that element (or, for 0,
     * the document) ends. Text between tags is passed over.
     */
    public int nextTag(int endTag) throws IOException {
        while (readToken() != DONE) {
            if (position.type == START) {
                return tag;
            } else if (position.type == END && endTag != START_DOCUMENT && position.startTags[position.depth] == endTag) {
                return END;
            }
        }
        if (endTag == START_DOCUMENT) {
            return END_DOCUMENT;
        }
        throw new ParserError(name + ": document ended inside " + WbxmlTags.getName(endTag));
    }

    /**
     * Passes over the current element and all it holds.
     */
    public void skipTag() throws IOException {
        if (position.noContent) {
            return;
        }
        int skipDepth = position.depth;
        while (readToken() != DONE) {
            if (position.type == END && position.depth == skipDepth) {
                return;
            }
        }
        throw new ParserError(name + ": document ended inside " + WbxmlTags.getName(tag));
    }

    /**
     * The text content of the current element ("" when it has none); the element is consumed.
     */
    public String getValue() throws IOException {
        if (position.noContent) {
            return "";
        }
        String value = "";
        int valueDepth = position.depth;
        while (readToken() != DONE) {
            if (position.type == TEXT) {
                value = text;
            } else if (position.type == OPAQUE) {
                value = new String(opaque, "UTF-8");
            } else if (position.type == START) {
                throw new ParserError(name + ": element inside the value of " + WbxmlTags.getName(tag));
            } else if (position.type == END && position.depth == valueDepth) {
                return value;
            }
        }
        throw new ParserError(name + ": document ended inside a value");
    }

    public int getValueInt() throws IOException {
        String value = getValue();
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ParserError(name + ": not a number: " + value);
        }
    }

    /**
     * The content of the current element as bytes: opaque data as sent, text as UTF-8.
     */
    public byte[] getValueBytes() throws IOException {
        if (position.noContent) {
            return new byte[0];
        }
        byte[] value = new byte[0];
        int valueDepth = position.depth;
        while (readToken() != DONE) {
            if (position.type == OPAQUE) {
                value = opaque;
            } else if (position.type == TEXT) {
                value = text.getBytes("UTF-8");
            } else if (position.type == START) {
                throw new ParserError(name + ": element inside the value of " + WbxmlTags.getName(tag));
            } else if (position.type == END && position.depth == valueDepth) {
                return value;
            }
        }
        throw new ParserError(name + ": document ended inside a value");
    }

    public InputStream getValueStream() throws IOException {
        return new ByteArrayInputStream(getValueBytes());
    }

    /**
     * Reads the whole document; the base keeps nothing of it.
     */
    public boolean parseDocument() throws IOException, ProtocolException {
        while (nextTag(START_DOCUMENT) != END_DOCUMENT) {
            skipTag();
        }
        return false;
    }

    /**
     * Reads one token and sets position.type (and tag, text or opaque) from it.
     */
    public final int readToken() throws IOException {
        if (position.type == END) {
            position.depth--;
        }
        if (position.noContent) {
            // An element without content ends where it starts
            position.noContent = false;
            position.type = END;
            return position.type;
        }
        int id = in.read();
        while (id == SWITCH_PAGE) {
            position.page = readByte() << WbxmlTags.PAGE_SHIFT;
            id = in.read();
        }
        if (id == -1) {
            if (position.depth > 0) {
                throw new ParserError(name + ": stream ended inside " + WbxmlTags.getName(position.startTags[position.depth]));
            }
            position.type = DONE;
        } else if (id == END_TOKEN) {
            if (position.depth == 0) {
                throw new ParserError(name + ": end token outside any element");
            }
            position.type = END;
        } else if (id == STR_I) {
            text = readInlineString();
            position.type = TEXT;
        } else if (id == OPAQUE_TOKEN) {
            int length = readMultiByteInt();
            opaque = new byte[length];
            int read = 0;
            while (read < length) {
                int count = in.read(opaque, read, length - read);
                if (count < 0) {
                    throw new ParserError(name + ": stream ended inside opaque data");
                }
                read += count;
            }
            position.type = OPAQUE;
        } else {
            if ((id & 0x80) != 0) {
                throw new ParserError(name + ": attributes are not used by ActiveSync (token " + id + ")");
            }
            tag = position.page | (id & WbxmlTags.PAGE_MASK);
            if (!WbxmlTags.isKnown(tag)) {
                throw new ParserError(name + ": unknown tag " + (tag >>> WbxmlTags.PAGE_SHIFT) + ":" + (tag & WbxmlTags.PAGE_MASK));
            }
            position.noContent = (id & 0x40) == 0;
            position.depth++;
            if (position.depth >= position.startTags.length) {
                int[] grown = new int[position.startTags.length * 2];
                System.arraycopy(position.startTags, 0, grown, 0, position.startTags.length);
                position.startTags = grown;
            }
            position.startTags[position.depth] = tag;
            position.type = START;
        }
        return position.type;
    }

    public final int readByte() throws IOException {
        int b = in.read();
        if (b == -1) {
            throw new ParserError(name + ": stream ended");
        }
        return b;
    }

    /**
     * The value of the element as a number, as the tasks parser reads it (getValueInt).
     */
    public int readInt() throws IOException {
        return getValueInt();
    }

    /**
     * Reads a WBXML multi-byte integer (7 bits a byte, high bit set on all but the last).
     */
    public final int readMultiByteInt() throws IOException {
        int result = 0;
        int b;
        do {
            b = readByte();
            result = (result << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return result;
    }

    public final String readInlineString() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = readByte()) != 0) {
            out.write(b);
        }
        return out.toString("UTF-8");
    }

    /**
     * The stream is not well-formed ActiveSync WBXML.
     */
    public static class ParserError extends IOException {
        public static final long serialVersionUID = 1L;

        public ParserError(String message) {
            super(message);
        }
    }
}
