/*
 * Wraps an EntryRecord delegate, forwards its name and entry accessors, and serialises the entry
 * as a tagged constructed element. That element holds the UTF-8 name and then a SEQUENCE of
 * per-attribute SEQUENCEs, each holding the attribute id and a SET of its values. computeLength
 * must run before encode: it caches the name bytes, each attribute's id bytes, each attribute body
 * length and each SET body length in lists indexed by iteration order, and encode replays them.
 * The entry must not change between the two calls.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NestedSequenceEncoder extends Record<EntryRecord> implements EntryRecord {
    /**
     * Body length of the outer element: the name element plus the wrapped SEQUENCE of attributes.
     */
    public int totalLength;

    /**
     * Sum of the full encoded sizes (tag, length field and body) of all per-attribute SEQUENCEs.
     */
    public int setsLength;

    public byte[] nameBytes;

    public List<byte[]> nameEncodings;

    public List<Integer> entryLengths;

    public List<Integer> valueLengths;

    public Dataset currentValue;

    public NestedSequenceEncoder(Codec codec, EntryRecord delegate) {
        super(codec, delegate);
    }

    @Override
    public void setAttributes(HeaderCollection entry) {
        getDelegate().setAttributes(entry);
    }

    @Override
    public AttributeType getObjectName() {
        return getDelegate().getObjectName();
    }

    public void setValueBytes(byte[] value) {
        this.currentValue = new ModificationAttribute(value);
        getDelegate().getEntry().getAll(this.currentValue);
    }

    /**
     * Requires an earlier setValueBytes call so that currentValue is set. Any value that is not a
     * String is cast to byte[], and any other type throws ClassCastException.
     */
    public void setValue(Object value) throws AppException {
        if (value instanceof String) {
            this.currentValue.countLabels((String) value);
        } else {
            byte[] bytes = (byte[]) value;
            this.currentValue.countBytes(new byte[][]{bytes});
        }
    }

    public Dataset getCurrentValue() {
        return this.currentValue;
    }

    @Override
    public HeaderCollection getEntry() {
        return getDelegate().getEntry();
    }

    @Override
    public void setObjectName(AttributeType type) {
        getDelegate().setObjectName(type);
    }

    /**
     * Computes and caches the lengths needed by {@link #encode(ByteBuffer)}.
     */
    @Override
    public int computeLength() {
        this.nameBytes = ByteUtils2.toUtf8Bytes(getObjectName().getName());
        int i = nameBytes.length;
        // Size of the name element: one tag byte, the length field and the bytes.
        this.totalLength = 1 + Tlv.encodedLength(i) + i;
        this.setsLength = 0;
        HeaderCollection entry = getEntry();
        if (entry != null && entry.size() != 0) {
            this.entryLengths = new LinkedList<>();
            this.nameEncodings = new LinkedList<>();
            this.valueLengths = new LinkedList<>();
            this.valueLengths = new LinkedList();
            Iterator<Dataset> iterator = entry.iterator();
            while (iterator.hasNext()) {
                Dataset str = iterator.next();
                byte[] arrayOfByte = ByteUtils2.toUtf8Bytes(str.getId());
                this.nameEncodings.add(arrayOfByte);
                i = arrayOfByte.length;
                int n = 1 + Tlv.encodedLength(i) + i;
                int j;
                // An attribute with no values still emits an empty SET: a tag byte plus a one-byte
                // zero length, hence +2 and a SET body length of 0.
                if (str.size() == 0 || str.size() <= 0) {
                    j = 0;
                    n += 2;
                } else {
                    j = 0;
                    for (Object v : str) {
                        byte[] arrayOfBytes = ((ValueHolder2) v).getBytes();
                        i = arrayOfBytes.length;
                        // Each value is encoded as tag, length field and bytes. If
                        // Tlv.encodedLength returns 1 for small lengths, one 3-byte value gives j
                        // = 5, and a 2-byte id then gives n = 4 + 7 = 11.
                        j += 1 + Tlv.encodedLength(i) + i;
                    }
                    n += 1 + Tlv.encodedLength(j) + j;
                }
                // The list entries added here line up by position with nameEncodings, so all three
                // lists share one index per attribute.
                this.setsLength += 1 + Tlv.encodedLength(n) + n;
                this.entryLengths.add(Integer.valueOf(n));
                this.valueLengths.add(Integer.valueOf(j));
            }
        }
        // Adds the attribute SEQUENCE header and body to totalLength, then returns the full size
        // including the outer tag byte and its length field, so the caller can size the ByteBuffer
        // for encode.
        return 1 + Tlv.encodedLength(this.totalLength += 1 + Tlv.encodedLength(this.setsLength) + this.setsLength) + this.totalLength;
    }

    @Override
    public ByteBuffer encode(ByteBuffer outputBuffer) throws EncodeException {
        try {
            // Constructed [APPLICATION 4] tag
            outputBuffer.put((byte) 100);
            outputBuffer.put(Tlv.encodeInt(this.totalLength));
            AttributeValue2.encode(outputBuffer, this.nameBytes);
            outputBuffer.put(DerTag.SEQUENCE.getValue());
            outputBuffer.put(Tlv.encodeInt(this.setsLength));
            HeaderCollection entry = getEntry();
            if (entry != null && entry.size() != 0) {
                int index = 0;
                // Iterates the entry in the same order as computeLength so that index selects the
                // matching cached lengths and id bytes.
                for (Dataset str : entry) {
                    outputBuffer.put(DerTag.SEQUENCE.getValue());
                    outputBuffer.put(Tlv.encodeInt(this.entryLengths.get(index).intValue()));
                    AttributeValue2.encode(outputBuffer, this.nameEncodings.get(index));
                    outputBuffer.put(DerTag.SET.getValue());
                    outputBuffer.put(Tlv.encodeInt(this.valueLengths.get(index).intValue()));
                    // For an empty attribute, only the SET header with length 0 is written, which
                    // matches the +2 counted in computeLength.
                    if (str.size() > 0) {
                        for (Object v : str) {
                            AttributeValue2.encode(outputBuffer, ((ValueHolder2) v).getBytes());
                        }
                    }
                    index++;
                }
            }
            return outputBuffer;
        } catch (BufferOverflowException bufferOverflowException) {
            // Overflow means the buffer was smaller than computeLength reported; it is rethrown as
            // EncodeException with the cause attached.
            throw new EncodeException(ErrorMessages.getMessage(ErrorMessages.ERR_04005), bufferOverflowException);
        }
    }
}
