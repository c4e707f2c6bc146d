/*
 * Produces one DER SignerInfo. generate digests the content with the signer's digest algorithm and
 * hands the content type, the algorithm and the digest to the signed attribute generator. It signs
 * either the DER attribute set or the raw content, then appends the signer's algorithm identifier,
 * the signature and the optional unsigned attributes. The version is always 1, with the
 * certificate's issuer and serial number as signer identifier.
 */
package unnamed;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the SignerInfo of one signer over a content.
 * <pre>
 * SignerInfo ::= SEQUENCE {
 *     version CMSVersion,
 *     sid SignerIdentifier,
 *     digestAlgorithm DigestAlgorithmIdentifier,
 *     signedAttrs [0] IMPLICIT SignedAttributes OPTIONAL,
 *     signatureAlgorithm SignatureAlgorithmIdentifier,
 *     signature SignatureValue,
 *     unsignedAttrs [1] IMPLICIT UnsignedAttributes OPTIONAL }
 * </pre>
 */
public class SignerInfoGenerator {

    public final RequestContext context;
    public final RequestSigner signer;
    public final X509CertificateHolder certificate;
    public final SignedAttributeGenerator signedGenerator;
    public final SignedAttributeGenerator unsignedGenerator;

    public SignerInfoGenerator(RequestContext context, RequestSigner signer, X509CertificateHolder certificate,
            SignedAttributeGenerator signedGenerator, SignedAttributeGenerator unsignedGenerator) {
        this.context = context;
        this.signer = signer;
        this.certificate = certificate;
        this.signedGenerator = signedGenerator;
        this.unsignedGenerator = unsignedGenerator;
    }

    public ClientSession getDigestAlgorithm() {
        return signer.getDigestAlgorithm();
    }

    public X509CertificateHolder getCertificate() {
        return certificate;
    }

    /**
     * Signs the content: with signed attributes, their DER encoding is signed and carries the
     * content type and digest; without, the content itself is signed.
     */
    public Asn1Object generate(ObjectIdentifier contentType, byte[] content) throws HandshakeException {
        try {
            ClientSession digestAlgorithm = signer.getDigestAlgorithm();
            // The digest is computed even without signed attributes, since the unsigned attribute
            // generator still receives it in the parameters.
            MessageDigest digest = context.get(digestAlgorithm);
            byte[] contentDigest = digest.digest(content);

            Map parameters = new HashMap();
            parameters.put("contentType", contentType);
            parameters.put("digestAlgID", digestAlgorithm);
            parameters.put("digest", contentDigest.clone());

            ASN1Set signedAttributes = null;
            byte[] signature;
            if (signedGenerator != null) {
                // The SET is signed in its own DER form and stored below under [0] IMPLICIT;
                // SignerInformation re-encodes it as a SET to check the signature.
                signedAttributes = new DerSet(signedGenerator.toSignedAttributes(parameters).values());
                signature = signer.sign(signedAttributes.encode("DER"));
            } else {
                signature = signer.sign(content);
            }

            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new Asn1Integer(1));
            v.add(new SignerIdentifier(new KeyIdentifierObject(certificate.getIssuer(), certificate.getSerialNumber())));
            v.add(digestAlgorithm);
            if (signedAttributes != null) {
                v.add(new TaggedObjectWrapper(false, 0, signedAttributes));
            }
            v.add(signer.getAlgorithmIdentifier());
            v.add(new ByteArrayStream(signature));
            if (unsignedGenerator != null) {
                // The unsigned attribute generator sees every signed parameter plus a copy of the
                // signature value.
                parameters.put("encryptedDigest", signature.clone());
                v.add(new TaggedObjectWrapper(false, 1, new DerSet(unsignedGenerator.toSignedAttributes(parameters).values())));
            }
            return new DerSequence(v);
        } catch (OperatorException | IOException e) {
            throw new HandshakeException("exception generating signer info: " + e.getMessage(), e);
        }
    }
}
