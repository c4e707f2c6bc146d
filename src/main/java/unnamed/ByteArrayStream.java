package unnamed;

/**
 * An OCTET STRING in DER form.
 */
public class ByteArrayStream extends IssuerSerialObject {

    public ByteArrayStream(byte[] string) {
        super(string);
    }

    /**
     * The DER encoding of the object as contents.
     */
    public ByteArrayStream(Payload obj) throws java.io.IOException {
        super(((Asn1Encodable) obj.getPrimitive()).encode("DER"));
    }
}
