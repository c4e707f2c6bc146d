/*
 * Wraps a PasswordModifyResponse so it can be written as a DER sequence holding one optional value
 * tagged 0x80, or rebuilt from such bytes. computeLength sizes the buffer and also sets
 * contentLength, which encodeToBuffer writes as the sequence length, so it must run before the
 * header is written. getEncoded caches its result in the encoded field until setEncoded replaces
 * both that field and the wrapped value.
 */
package unnamed;

import java.nio.ByteBuffer;

public class SequenceWrapper extends BaseWrapper<PasswordModifyResponse> implements PasswordModifyResponse {
    public static final Logger4 LOG = LoggerFactory2.getLogger(SequenceWrapper.class);
    /**
     * Set as a side effect of computeLength and read right after by encodeToBuffer.
     */
    public int contentLength= 0;

    public PasswordModifyResponse wrapped;

    public SequenceWrapper(Codec codec, PasswordModifyResponse wrapped) {
        super(codec, wrapped);
        this.wrapped = wrapped;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public byte[] getBytes() {
        return wrapped.getBytes();
    }

    public int computeLength() {
        contentLength=0;
        if(wrapped.getBytes()!=null){
            int l=wrapped.getBytes().length;
            // For a 3-byte value, contentLength is 3 + 1 tag byte + Tlv.encodedLength(3). The
            // total then adds a sequence tag byte and a length field for contentLength. With no
            // bytes, contentLength is 0 and only the empty sequence header remains.
            contentLength=l+1+Tlv.encodedLength(l);
        }
        return contentLength+1+Tlv.encodedLength(contentLength);
    }

    public ByteBuffer encodeToBuffer() throws EncodeException {
        ByteBuffer buff = ByteBuffer.allocate(computeLength());
        buff.put(DerTag.SEQUENCE.getValue());
        buff.put(Tlv.encodeInt(contentLength)) ;

        if(wrapped.getBytes()!=null){
            byte[] value =wrapped.getBytes();
            buff.put((byte) 0x80) ;
            buff.put(Tlv.encodeInt(value.length)) ;
            buff.put(value) ;
        }
        return buff;
    }

    public void setWrappedBytes(byte[] bytes) {
        ((EncodableSetter)wrapped).setBytes(bytes);
    }

    @Override
    public void setEncoded(byte[] value) {
        SequenceDecoder sequenceDecoder = new SequenceDecoder();
        try {
            if(value!=null){
                // The input is decoded before the copy is stored, so a DecodeException leaves the
                // encoded field unchanged and is rethrown unchecked.
                wrapped = sequenceDecoder.decode(value);
                encoded=new byte[value.length];
                System.arraycopy(value, 0, encoded, 0, value.length);
            }else{
                encoded=null;
            }
        } catch(DecodeException e) {
            LOG.debugThrowable(ErrorMessages.getMessage(ErrorMessages.ERR_04165), e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] getEncoded() {
        // Encoding happens on the first call; later calls return the same cached array.
        if(encoded == null) {
            try {
                encoded = encodeToBuffer().array();
            } catch(EncodeException e) {
                LOG.debugThrowable(ErrorMessages.getMessage(ErrorMessages.ERR_04167), e);
                throw new RuntimeException(e);
            }
        }
        return encoded;
    }
}
