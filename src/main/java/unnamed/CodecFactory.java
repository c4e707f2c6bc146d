/*
 * Wraps values in BER encoder and decoder objects that all share one codec, and reports a fixed
 * OID string. asEncodable and asDecodable return a value unchanged when it is already the wrapper
 * type and wrap it otherwise. The read methods build a wrapper around a newly constructed source
 * object and load the raw bytes into it with setValue.
 */
package unnamed;

public class CodecFactory implements CodecProvider {
    public Codec codec;

    public CodecFactory(Codec codec) {
        this.codec = codec;
    }

    @Override
    public String getOid() {
        return "1.3.6.1.4.1.18060.0.1.8";
    }

    @Override
    public BerEncoder asEncodable(ChainableProperty value) {
        // A value that is neither a BerEncoder nor an EncodedValue fails the cast with
        // ClassCastException.
        return (value instanceof BerEncoder)
               ? (BerEncoder) value
               : new BerEncoder(codec, (EncodedValue) value);
    }

    @Override
    public BerDecoder asDecodable(DecodableNode value) {
        return (value instanceof BerDecoder)
               ? (BerDecoder) value
               : new BerDecoder(codec, (DecodedValue) value);
    }

    @Override
    public EncodedValue readEncodable(byte[] value) {
        BerEncoder encoder = new BerEncoder(codec, new CertificateRequest());
        encoder.setValue(value);
        return encoder;
    }

    @Override
    public DecodedValue readDecodable(byte[] value) {
        BerDecoder decoder = new BerDecoder(codec, new DecoderSource());
        decoder.setValue(value);
        return decoder;
    }
}
