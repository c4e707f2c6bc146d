/*
 * Wraps a ContactBuilder, forwarding each getter and setter to the delegate but returning itself,
 * so chained calls stay on the wrapper. computeLength measures the nested element and caches both
 * lengths and both byte arrays in fields, and encode writes from those fields. computeLength must
 * therefore run first, and again after any change to the name, display name or data.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class DerAttribute extends DelegatingWrapper<ContactBuilder> implements ContactBuilder {

    public int attrLength;
    public int contentLength;
    public byte[] textBytes;
    public byte[] valueBytes;

    public DerAttribute(Codec p, ContactBuilder v)
    {
        super(p, v);
    }

    @Override
    public ContactBuilder setDisplayName(String aSubject)
    {
        this.getDelegate().setDisplayName(aSubject);
        return this;
    }

    @Override
    public ContactBuilder setNote(String aNote)
    {
        this.getDelegate().setNote(aNote);
        return this;
    }

    @Override
    public String getDisplayName()
    {
        return this.getDelegate().getDisplayName();
    }

    @Override
    public ContactBuilder setName(final AttributeType name) {
        this.getDelegate().setName(name);
        return this;
    }

    @Override
    public ContactBuilder withProperty(CriticalMessage messageProperty)
    {
        return (ContactBuilder) super.withProperty(messageProperty);
    }

    @Override
    public AttributeType getName() {
        return this.getDelegate().getName();
    }

    @Override
    public ValueHolder2<?> getData() {
        return this.getDelegate().getData();
    }

    @Override
    public ContactBuilder setPhoto(byte[] aPhoto)
    {
        this.getDelegate().setPhoto(aPhoto);
        return this;
    }

    @Override
    public int computeLength() {
        AttributeType attrType = this.getName();
        //Name length
        int valueLength = AttributeType.byteLength(attrType);
        // Each element takes one tag byte, a length field sized by Tlv.encodedLength, and its
        // body; if that length field is one byte, a 5-byte name needs 1 + 1 + 5 = 7 bytes.
        this.attrLength = Tlv.encodedLength(valueLength) + 1 + valueLength;
        //Content Length
        this.textBytes = ByteUtils2.toUtf8Bytes(this.getDisplayName());
        this.contentLength = Tlv.encodedLength(this.textBytes.length) + 1 + this.textBytes.length;
        // Raw data keeps its own bytes; any other value is read as a string and converted to
        // UTF-8.
        if(this.getData() instanceof RawValue) {
            this.valueBytes = this.getData().getBytes();
        }
        else {
            this.valueBytes = ByteUtils2.toUtf8Bytes(this.getData().getString());
        }
        this.contentLength += Tlv.encodedLength(this.valueBytes.length) + 1 + this.valueBytes.length;
        //attr length
        this.attrLength += Tlv.encodedLength(this.contentLength) + 1 + this.contentLength;
        // Adds the outer tag and its length field, giving the room a caller must have free in the
        // buffer before encode.
        return Tlv.encodedLength(this.attrLength) + 1 + this.attrLength;
    }

    @Override
    public ByteBuffer encode(ByteBuffer buffer) throws EncodeException {
        try {
            //Write Tag
            buffer.put((byte) 110);
            //Write Length
            buffer.put(Tlv.encodeInt(this.attrLength));
            //Write Attribute Name
            AttributeValue2.encode(buffer, AttributeType.toBytes(this.getName()));
            //Write Sequence Tag
            buffer.put(DerTag.SEQUENCE.getValue());
            //Write Content Length
            buffer.put(Tlv.encodeInt(this.contentLength));
        }
        catch(final BufferOverflowException ex) {
            // Only the writes inside the try are turned into EncodeException on overflow; the two
            // AttributeValue2.encode calls after it are outside this catch.
            throw new EncodeException(ErrorMessages.getMessage(ErrorMessages.ERR_04005), ex);
        }
        //Display name
        AttributeValue2.encode(buffer, this.textBytes);
        //Value
        AttributeValue2.encode(buffer, this.valueBytes);
        //Returns Buffer
        return buffer;
    }

    @Override
    public ContactBuilder withFlags(int aFlags) {
        // The parent's return value is dropped, so this call always yields the wrapper.
        super.withFlags(aFlags);
        return this;
    }

}
