package unnamed;

/**
 * The parameters of an RSASSA-PSS signature; the digest defaults to SHA-1.
 * <pre>
 * RSASSA-PSS-params ::= SEQUENCE {
 *     hashAlgorithm [0] HashAlgorithm DEFAULT sha1,
 *     maskGenAlgorithm [1] MaskGenAlgorithm DEFAULT mgf1SHA1,
 *     saltLength [2] INTEGER DEFAULT 20,
 *     trailerField [3] TrailerField DEFAULT trailerFieldBC }
 * </pre>
 */
public class ExtensionDecoder {

    public ClientSession digestAlgorithm = new ClientSession(OiwObjectIdentifiers.oiwOid26, DerNull.EMPTY);

    public ExtensionDecoder(ASN1Sequence seq) {
        for (int i = 0; i != seq.size(); i++) {
            TaggedObject o = TaggedObject.getInstance(seq.getObjectAt(i));
            if (o.getTagNo() == 0) {
                digestAlgorithm = ClientSession.getInstance(o.getObject());
            }
        }
    }

    public static ExtensionDecoder decode(Payload parameters) {
        return new ExtensionDecoder(ASN1Sequence.getInstance(parameters));
    }

    public ClientSession getDigestAlgorithm() {
        return digestAlgorithm;
    }
}
