/*
 * A DER SEQUENCE element that keeps its fields in an inner State and passes each State getter and
 * setter on to it. Encoding takes two steps. computeLength adds up the sizes of the leading and
 * trailing fields, the enumerated identifier and the optional content into contentLength, and puts
 * the total size into flags. encode then writes the bytes into a buffer of that size. getValue
 * runs both steps once and caches the result, and decode gives the bytes to the shared
 * SequenceDecoder with this object as its target.
 */
package unnamed;

import java.nio.ByteBuffer;

public class DerSequence3 extends ExtensionWrapper<State> implements State {

    public static final SequenceDecoder ENCODER = new SequenceDecoder();

    /**
     * Length of the body that follows the SEQUENCE tag and its length bytes; computeLength sets it
     * and encode writes it.
     */
    public int contentLength;

    public DerSequence3(Codec codec){
        // When no state is given, a new BasicState holds the fields.
        this(codec, new BasicState());
    }

    @Override
    public void setTagLength(int tagLength) {
        getInner().setTagLength(tagLength);
    }

    @Override
    public int getLeadingField() {
        return getInner().getLeadingField();
    }

    @Override
    public FieldData decode(byte[] bytes) throws DecodeException {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        StatefulContext statefulContext = new StatefulContext(this, getOid());
        ENCODER.decode(buffer, statefulContext);
        return this;
    }

    @Override
    public int computeLength() {
        // Each numeric field adds 2 plus its value size; for example, if getNbBytes gives 1 for
        // both fields and content is null, contentLength is 3+3+3 = 9 and flags is 10 plus
        // Tlv.encodedLength(9).
        contentLength = 2 + AttributeValue2.getNbBytes(this.getLeadingField());
        contentLength += 2 + AttributeValue2.getNbBytes(this.getTrailingField());
        contentLength += 3; // identifier

        if(getContent() != null){
            // This local shadows the field: the content bytes, their length bytes and an
            // identifier byte are added up here and then added to the field.
            int contentLength = getContent().length;
            contentLength += Tlv.encodedLength(contentLength);
            contentLength += 1; // for identifier
            this.contentLength += contentLength;
        }

        // This reads the field again, because the local is no longer in scope.
        flags = contentLength + 1; // identifier
        int lengthSize = Tlv.encodedLength(contentLength);
        flags += lengthSize;


        return flags;
    }

    @Override
    public ByteBuffer encode(ByteBuffer buffer) throws EncodeException {
        if(buffer == null)
            throw new EncodeException(ErrorMessages.getMessage(ErrorMessages.ERR_04023));

        buffer.put(DerTag.SEQUENCE.getValue());
        // Uses contentLength as the last computeLength call left it, so computeLength must run
        // before encode.
        buffer.put(Tlv.encodeInt(this.contentLength));
        AttributeValue2.encode(buffer, this.getLeadingField());
        AttributeValue2.encode(buffer, this.getTrailingField());
        AttributeValue2.encode(buffer, DerTag.ENUMERATED.getValue(), getIdentifier().getValue());

        if(getContent() != null){
            AttributeValue2.encode(buffer, getContent());
        }

        return buffer;
    }

    @Override
    public byte[] getValue() {
        // Built once and kept; on any failure null is returned and value stays unset, so a later
        // call tries again.
        if(value == null){
            try {
                this.computeLength();
                value = this.encode(ByteBuffer.allocate(flags)).array();
            }catch (Exception e){
                return null;
            }
        }
        return value;
    }

    public DerSequence3(Codec codec, State state) {
        super(codec, state);
    }

    @Override
    public ObjectId getIdentifier() {
        return getInner().getIdentifier();
    }

    @Override
    public void setLength(int length) {
        getInner().setLength(length);
    }

    @Override
    public void setContent(byte[] content) {
        getInner().setContent(content);
    }

    @Override
    public byte[] getContent() {
        return getInner().getContent();
    }

    @Override
    public void setIdentifier(ObjectId identifier) {
        getInner().setIdentifier(identifier);
    }

    @Override
    public int getTrailingField() {
        return getInner().getTrailingField();
    }
}
