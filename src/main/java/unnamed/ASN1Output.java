package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes ASN.1 objects as they encode themselves (BER: sets and sequences keep their own form).
 */
public class ASN1Output extends FilterOutputStream {

    public ASN1Output(OutputStream out) {
        super(out);
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        out.write(bytes, off, len);
    }

    public void writeByte(int b) throws IOException {
        out.write(b);
    }

    /**
     * Definite length: short form below 128, else 0x80 plus the count of the big-endian octets.
     */
    public void writeLength(int length) throws IOException {
        if (length > 127) {
            int size = 1;
            int val = length;
            while ((val >>>= 8) != 0) {
                size++;
            }
            write((byte) (size | 0x80));
            for (int i = (size - 1) * 8; i >= 0; i -= 8) {
                write((byte) (length >> i));
            }
        } else {
            write((byte) length);
        }
    }

    /**
     * A one-octet identifier, the length and the contents.
     */
    public void writeEncoded(int tag, byte[] bytes) throws IOException {
        write(tag);
        writeLength(bytes.length);
        write(bytes, 0, bytes.length);
    }

    /**
     * The class and constructed bits in flags, with any tag number (high numbers in base 128).
     */
    public void writeEncoded(int flags, int tagNo, byte[] bytes) throws IOException {
        writeTag(flags, tagNo);
        writeLength(bytes.length);
        write(bytes, 0, bytes.length);
    }

    public void writeTag(int flags, int tagNo) throws IOException {
        if (tagNo < 31) {
            write(flags | tagNo);
        } else {
            write(flags | 0x1f);
            if (tagNo < 128) {
                write(tagNo);
            } else {
                byte[] stack = new byte[5];
                int pos = stack.length;
                stack[--pos] = (byte) (tagNo & 0x7F);
                do {
                    tagNo >>= 7;
                    stack[--pos] = (byte) (tagNo & 0x7F | 0x80);
                } while (tagNo > 127);
                write(stack, pos, stack.length - pos);
            }
        }
    }

    public void writeObject(Payload obj) throws IOException {
        if (obj == null) {
            throw new IOException("null object detected");
        }
        obj.getPrimitive().encode(this);
    }

    /**
     * The stream that the elements of DER objects are written to: a DER stream, so their lengths
     * agree with the DER lengths counted for them.
     */
    public ASN1Output getSubStream() {
        return new DerOutput(out);
    }
}
