/*
 * Stands in for the Exchange server's WBXML codec (part of the local ActiveSync server, ExchangeServer): reads a
 * request into a tree of elements and writes a response tree, tags numbered (code page << 6) | token. It is written
 * apart from the app's own codec, so a fault in either shows.
 */
package exchangeserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Wbxml {

    /** One element: a tag with text, opaque bytes or child elements. */
    public static final class Node {
        public final int tag;
        public String text;
        public byte[] opaque;
        public final List<Node> children = new ArrayList<>();

        public Node(int tag) {
            this.tag = tag;
        }

        public Node add(int tag) {
            Node child = new Node(tag);
            children.add(child);
            return child;
        }

        public Node add(int tag, String text) {
            Node child = add(tag);
            child.text = text;
            return child;
        }

        public Node add(Node child) {
            children.add(child);
            return this;
        }

        public Node child(int tag) {
            for (Node n : children) {
                if (n.tag == tag) {
                    return n;
                }
            }
            return null;
        }

        public List<Node> all(int tag) {
            List<Node> found = new ArrayList<>();
            for (Node n : children) {
                if (n.tag == tag) {
                    found.add(n);
                }
            }
            return found;
        }

        /** The text (or opaque bytes as UTF-8) of the first child with this tag, or null. */
        public String value(int tag) {
            Node n = child(tag);
            return n == null ? null : n.value();
        }

        public String value() {
            return opaque != null ? new String(opaque, StandardCharsets.UTF_8) : text;
        }

        public byte[] bytes() {
            return opaque != null ? opaque : text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        }
    }

    public static Node decode(byte[] data) throws IOException {
        int[] pos = {0};
        if (data.length < 4) {
            throw new IOException("No WBXML header");
        }
        pos[0] = 1;
        readInt(data, pos);
        readInt(data, pos);
        int strings = readInt(data, pos);
        pos[0] += strings;
        int[] page = {0};
        Node root = new Node(0);
        readContent(data, pos, page, root, true);
        if (root.children.size() != 1) {
            throw new IOException("Expected one root element");
        }
        return root.children.get(0);
    }

    private static void readContent(byte[] data, int[] pos, int[] page, Node parent, boolean top) throws IOException {
        while (pos[0] < data.length) {
            int id = data[pos[0]++] & 0xFF;
            if (id == 0x00) {
                page[0] = data[pos[0]++] & 0xFF;
            } else if (id == 0x01) {
                if (top) {
                    throw new IOException("END outside an element");
                }
                return;
            } else if (id == 0x03) {
                int start = pos[0];
                while (pos[0] < data.length && data[pos[0]] != 0) {
                    pos[0]++;
                }
                if (pos[0] >= data.length) {
                    throw new IOException("Unterminated string");
                }
                parent.text = new String(data, start, pos[0]++ - start, StandardCharsets.UTF_8);
            } else if (id == 0xC3) {
                int length = readInt(data, pos);
                if (pos[0] + length > data.length) {
                    throw new IOException("Opaque data past the end");
                }
                parent.opaque = java.util.Arrays.copyOfRange(data, pos[0], pos[0] + length);
                pos[0] += length;
            } else if ((id & 0x3F) >= 5 && (id & 0x80) == 0) {
                Node child = parent.add((page[0] << 6) | (id & 0x3F));
                if ((id & 0x40) != 0) {
                    readContent(data, pos, page, child, false);
                }
            } else {
                throw new IOException("Unsupported token " + id);
            }
        }
        if (!top) {
            throw new IOException("Document ended inside an element");
        }
    }

    private static int readInt(byte[] data, int[] pos) throws IOException {
        int result = 0;
        int b;
        do {
            if (pos[0] >= data.length) {
                throw new IOException("Integer past the end");
            }
            b = data[pos[0]++] & 0xFF;
            result = (result << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return result;
    }

    public static byte[] encode(Node root) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(3);
        out.write(1);
        out.write(106);
        out.write(0);
        int[] page = {0};
        write(out, root, page);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, Node node, int[] page) {
        int tagPage = node.tag >> 6;
        if (tagPage != page[0]) {
            out.write(0);
            out.write(tagPage);
            page[0] = tagPage;
        }
        boolean content = node.text != null || node.opaque != null || !node.children.isEmpty();
        out.write((node.tag & 0x3F) | (content ? 0x40 : 0));
        if (!content) {
            return;
        }
        if (node.opaque != null) {
            out.write(0xC3);
            writeInt(out, node.opaque.length);
            out.write(node.opaque, 0, node.opaque.length);
        } else if (node.text != null) {
            out.write(0x03);
            byte[] b = node.text.getBytes(StandardCharsets.UTF_8);
            out.write(b, 0, b.length);
            out.write(0);
        }
        for (Node child : node.children) {
            write(out, child, page);
        }
        out.write(1);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        int shift = 28;
        while (shift > 0 && (value >>> shift) == 0) {
            shift -= 7;
        }
        for (; shift > 0; shift -= 7) {
            out.write(((value >>> shift) & 0x7F) | 0x80);
        }
        out.write(value & 0x7F);
    }
}
