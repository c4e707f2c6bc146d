/*
 * Decodes one SignerInfo sequence into its fields and verifies it against the content handed in by
 * SignedMimeData. The constructor walks the sequence by position, treating tagged elements as the
 * optional attribute sets. verify digests the content through a ProviderBundle such as
 * SignatureVerifierFactory.create returns, and checks the signed message digest and content type.
 * It then checks the signature over the attributes, or over the content when there are none.
 */
package unnamed;

import java.io.IOException;
import java.security.MessageDigest;

/**
 * One signer of a signed content, read from its SignerInfo, with the content it signed.
 */
public class SignerInformation {

    public final ASN1Sequence info;
    public final ObjectIdentifier contentType;
    public final byte[] content;
    public final RequestContext context;

    public SignerIdentifier sid;
    public ClientSession digestAlgorithm;
    public ASN1Set signedAttributes;
    public ClientSession signatureAlgorithm;
    public byte[] signature;
    public ASN1Set unsignedAttributes;

    public SignerInformation(ASN1Sequence info, ObjectIdentifier contentType, byte[] content, RequestContext context) {
        this.info = info;
        this.contentType = contentType;
        this.content = content;
        this.context = context;
        // Index 0 is the version, which is skipped. Example: sid, digestAlgorithm, [0] attributes
        // puts signatureAlgorithm at index 4; without [0] it is at index 3.
        int index = 1;
        sid = SignerIdentifier.getInstance(info.getObjectAt(index++));
        digestAlgorithm = ClientSession.getInstance(info.getObjectAt(index++));
        if (info.getObjectAt(index) instanceof TaggedObject) {
            signedAttributes = ASN1Set.getInstance((TaggedObject) info.getObjectAt(index++), false);
        }
        signatureAlgorithm = ClientSession.getInstance(info.getObjectAt(index++));
        signature = IssuerSerialObject.getInstance(info.getObjectAt(index++)).getOctets();
        // Anything left after the signature is read as the [1] unsigned attributes.
        if (index < info.size()) {
            unsignedAttributes = ASN1Set.getInstance((TaggedObject) info.getObjectAt(index), false);
        }
    }

    /**
     * Selects the signer's certificate: by issuer and serial number, or by subject key
     * identifier.
     */
    public KeyWrapper getSignerId() {
        Payload id = sid.getIdentifierObject();
        // An IssuerSerialObject here supplies its octets; any other identifier is read as issuer
        // and serial number.
        if (id instanceof IssuerSerialObject) {
            return new KeyWrapper(((IssuerSerialObject) id).getOctets());
        }
        KeyIdentifierObject issuerAndSerial = KeyIdentifierObject.getInstance(id);
        return new KeyWrapper(issuerAndSerial.getIssuer(), issuerAndSerial.getSerialNumber().getValue());
    }

    public MultiValueTable getSignedAttributes() {
        return signedAttributes == null ? null : new MultiValueTable(signedAttributes);
    }

    public MultiValueTable getUnsignedAttributes() {
        return unsignedAttributes == null ? null : new MultiValueTable(unsignedAttributes);
    }

    public ClientSession getDigestAlgorithm() {
        return digestAlgorithm;
    }

    /**
     * True when the signature checks with the verifier and, with signed attributes, the content
     * digest and content type they carry match the content.
     */
    public boolean verify(ProviderBundle verifier) throws HandshakeException {
        try {
            StreamBundle digestCalculator = verifier.getRevocationInfo(digestAlgorithm);
            // The content digest is computed before the branch, though only the signed-attribute
            // case compares it.
            digestCalculator.getOutputStream().write(content);
            byte[] contentDigest = digestCalculator.toBytes();
            StoreEntry signatureCheck = verifier.resolveEntry(signatureAlgorithm, digestAlgorithm);
            if (signedAttributes == null) {
                // Without signed attributes, the signature covers the content itself.
                signatureCheck.getOutputStream().write(content);
                return signatureCheck.verify(signature);
            }
            MultiValueTable table = new MultiValueTable(signedAttributes);
            Attribute digestAttribute = table.getFirst(CmsAttributes.MESSAGE_DIGEST);
            if (digestAttribute == null) {
                throw new HandshakeException("the message-digest signed attribute type MUST be present when there are any signed attributes present");
            }
            byte[] signedDigest = IssuerSerialObject.getInstance(digestAttribute.getValues().getObjectAt(0)).getOctets();
            // MessageDigest.isEqual takes the same time wherever the arrays differ.
            if (!MessageDigest.isEqual(signedDigest, contentDigest)) {
                return false;
            }
            Attribute typeAttribute = table.getFirst(CmsAttributes.CONTENT_TYPE);
            // The content-type attribute may be absent, but when present its first value must
            // equal the content type from encapContentInfo.
            if (typeAttribute != null && !typeAttribute.getValues().getObjectAt(0).getPrimitive().equals(contentType)) {
                return false;
            }
            // The attributes are checked over their DER SET encoding, as SignerInfoGenerator signs
            // them, not over the [0] tagged form.
            signatureCheck.getOutputStream().write(signedAttributes.encode("DER"));
            return signatureCheck.verify(signature);
        } catch (IOException | ResolveException e) {
            throw new HandshakeException("exception verifying signature: " + e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return "SignerInformation[" + sid.getIdentifierObject() + ", " + digestAlgorithm.getName() + "]";
    }
}
