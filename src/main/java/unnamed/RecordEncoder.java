/*
 * Encodes a Record built from Settings into a ByteBuffer as nested tag-length-value data. encode
 * first calls computeRecordLength, which sizes the record and its controls and stores those
 * lengths on the record. It then allocates a buffer of exactly that size and writes the sequence
 * header, the flags, the record body and an optional controls block. computeValuesLength and
 * encodeValues pair up the same way for an AttributeSet2, since encodeValues reads back the
 * encoded bytes and total that the first call stored.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class RecordEncoder {
    public Codec codec;

    public RecordEncoder(Codec codec) {
        // A null codec throws NullPointerException with a message.
        if (codec != null) {
            this.codec = codec;
            return;
        }
        throw new NullPointerException("codec argument cannot be null");
    }

    public static int computeValuesLength(AttributeSet2 errors) {
        int size = 0;
        if (errors != null) {
            Collection strings = errors.getValues();
            if (strings != null && strings.size() != 0) {
                Iterator it = strings.iterator();
                while (it.hasNext()) {
                    byte[] bytes = ByteUtils2.toUtf8Bytes((String) it.next());
                    // Each value costs one tag byte, its length field and its bytes, so a 5-byte
                    // UTF-8 string adds 1 + Tlv.encodedLength(5) + 5.
                    size += Tlv.encodedLength(bytes.length) + 1 + bytes.length;
                    errors.addEncodedValue(bytes);
                }
                errors.setValuesLength(size);
                return size;
            }
        }
        // A null set, or null or empty values, returns 0 without storing a length.
        return 0;
    }

    public static void encodeValues(ByteBuffer byteBuffer, AttributeSet2 errors) throws EncodeException {
        Collection strings = errors.getEncodedValues();
        if (!(strings == null || strings.size() == 0)) {
            // Writes nothing unless computeValuesLength stored encoded values first.
            byteBuffer.put((byte) -93);
            byteBuffer.put(Tlv.encodeInt(errors.getValuesLength()));
            Iterator it = strings.iterator();
            while (it.hasNext()) {
                AttributeValue2.encode(byteBuffer, (byte[]) it.next());
            }
        }
    }

    public final ByteBuffer encodeControl(ByteBuffer byteBuffer, CriticalMessage criticalMessage) throws EncodeException {
        if (byteBuffer == null) {
            // A null buffer is reported as EncodeException, not NullPointerException.
            throw new EncodeException(ErrorMessages.getMessage(ErrorMessages.ERR_04023));
        }
        try {
            // Overflow while writing the header becomes EncodeException. The length comes from
            // computeControlLength, so both must agree on the layout.
            byteBuffer.put(DerTag.SEQUENCE.getValue()).put(Tlv.encodeInt(computeControlLength(criticalMessage)));
        } catch (BufferOverflowException e) {
            throw new EncodeException(ErrorMessages.getMessage(ErrorMessages.ERR_04005), e);
        }
        AttributeValue2.encode(byteBuffer, ByteUtils2.toUtf8Bytes(criticalMessage.getText()));
        if (criticalMessage.isCritical()) {
            AttributeValue2.encode(byteBuffer, criticalMessage.isCritical());
        }
        return byteBuffer;
    }

    public final int computeControlLength(CriticalMessage criticalMessage) {
        Control control = (Control) criticalMessage;
        int valueLength = control.computeLength();
        int length = ByteUtils2.toUtf8Bytes(criticalMessage.getText()).length;
        // Text field: tag byte, length field, then the UTF-8 bytes.
        int i = length + (Tlv.encodedLength(length) + 1);
        if (criticalMessage.isCritical()) {
            // The critical flag takes a tag, length and value byte, and it is counted only when
            // true, just as encodeControl writes it only then.
            i += 3;
        }
        // A value is counted only when its length is nonzero, which matches encode's valueLength >
        // 0 check.
        return valueLength != 0 ? i + (Tlv.encodedLength(valueLength) + 1 + valueLength) : i;
    }

    public final int computeRecordLength(Record<? extends Settings> record) {
        int length = AttributeValue2.getNbBytes(record.getDelegate().getFlags()) + 2 + record.computeLength();
        Map controls = record.getControls();
        if (controls.size() > 0) {
            Iterator it = controls.values().iterator();
            int i = 0;
            while (it.hasNext()) {
                int controlLength = computeControlLength((CriticalMessage) it.next());
                // Each control adds its own tag byte and length field around the total from
                // computeControlLength.
                i += Tlv.encodedLength(controlLength) + (controlLength + 1);
            }
            record.setControlsLength(i);
            // The controls block adds its tag and length field. Both lengths are stored on the
            // record because encode writes them back without recomputing.
            length += i + (Tlv.encodedLength(i) + 1);
        }
        record.setRecordLength(length);
        // The result includes the outer sequence tag and length field, so it is the full buffer
        // capacity.
        return length + (Tlv.encodedLength(length) + 1);
    }

    public ByteBuffer encode(Settings settings) throws CodedException4 {
        Record record = Record.create(this.codec, settings);
        // The buffer is allocated at exactly the computed size, so every write step below must
        // emit exactly the bytes counted for it.
        ByteBuffer allocate = ByteBuffer.allocate(computeRecordLength(record));
        try {
            try {
                allocate.put(DerTag.SEQUENCE.getValue()).put(Tlv.encodeInt(record.getRecordLength()));
            } catch (BufferOverflowException e) {
                throw new EncodeException(ErrorMessages.getMessage(ErrorMessages.ERR_04005), e);
            }
            AttributeValue2.encode(allocate, settings.getFlags());
            record.encode(allocate);
            Map controls = record.getControls();
            if (controls != null && controls.size() > 0) {
                allocate.put((byte) -96);
                allocate.put(Tlv.encodeInt(record.getControlsLength()));
                for (CriticalMessage criticalMessage : (Collection<CriticalMessage>) controls.values()) {
                    encodeControl(allocate, criticalMessage);
                    int valueLength = ((Control) criticalMessage).computeLength();
                    if (valueLength > 0) {
                        allocate.put(DerTag.OCTET_STRING.getValue());
                        allocate.put(Tlv.encodeInt(valueLength));
                        ((Control) criticalMessage).encode(allocate);
                    }
                }
            }
        } catch (EncodeException e) {
            // Any EncodeException from these steps is rethrown as CodedException4 with the
            // settings' flags.
            throw new CodedException4(settings.getFlags(), e.getMessage(), e);
        }
        ((Buffer) allocate).flip();
        return allocate;
    }
}
