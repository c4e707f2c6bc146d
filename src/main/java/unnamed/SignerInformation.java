package unnamed;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Signature;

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
        int index = 1;
        sid = SignerIdentifier.getInstance(info.getObjectAt(index++));
        digestAlgorithm = ClientSession.getInstance(info.getObjectAt(index++));
        if (info.getObjectAt(index) instanceof TaggedObject) {
            signedAttributes = ASN1Set.getInstance((TaggedObject) info.getObjectAt(index++), false);
        }
        signatureAlgorithm = ClientSession.getInstance(info.getObjectAt(index++));
        signature = IssuerSerialObject.getInstance(info.getObjectAt(index++)).getOctets();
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
     * True when the signature checks with the verifier's key and, with signed attributes, the
     * content digest and content type they carry match the content.
     */
    public boolean verify(SignatureVerifierFactory.Verifier verifier) throws HandshakeException {
        try {
            MessageDigest digest = context.get(digestAlgorithm);
            byte[] contentDigest = digest.digest(content);
            String algorithm = RequestContext.digestName(digestAlgorithm.getName()).replace("-", "") + "with"
                    + (verifier.publicKey.getAlgorithm().equals("EC") ? "ECDSA" : verifier.publicKey.getAlgorithm());
            Signature sig = verifier.provider == null ? Signature.getInstance(algorithm) : Signature.getInstance(algorithm, verifier.provider);
            sig.initVerify(verifier.publicKey);
            if (signedAttributes == null) {
                sig.update(content);
                return sig.verify(signature);
            }
            MultiValueTable table = new MultiValueTable(signedAttributes);
            Attribute digestAttribute = table.getFirst(CmsAttributes.MESSAGE_DIGEST);
            if (digestAttribute == null) {
                throw new HandshakeException("the message-digest signed attribute type MUST be present when there are any signed attributes present");
            }
            byte[] signedDigest = IssuerSerialObject.getInstance(digestAttribute.getValues().getObjectAt(0)).getOctets();
            if (!MessageDigest.isEqual(signedDigest, contentDigest)) {
                return false;
            }
            Attribute typeAttribute = table.getFirst(CmsAttributes.CONTENT_TYPE);
            if (typeAttribute != null && !typeAttribute.getValues().getObjectAt(0).getPrimitive().equals(contentType)) {
                return false;
            }
            sig.update(signedAttributes.encode("DER"));
            return sig.verify(signature);
        } catch (GeneralSecurityException | IOException | OperatorException e) {
            throw new HandshakeException("exception verifying signature: " + e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return "SignerInformation[" + sid.getIdentifierObject() + ", " + digestAlgorithm.getName() + "]";
    }
}
