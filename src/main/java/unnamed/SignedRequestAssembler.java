package unnamed;

/**
 * Puts a signer and its certificate together with the attribute generators into a signer
 * info generator.
 */
public class SignedRequestAssembler {

    public final RequestContext context;
    public boolean directSignature;
    public SignedAttributeGenerator signedGenerator;
    public SignedAttributeGenerator unsignedGenerator;

    public SignedRequestAssembler(RequestContext context) {
        this.context = context;
    }

    /**
     * A direct signature signs the content itself, with no signed attributes.
     */
    public void setEncrypted(boolean directSignature) {
        this.directSignature = directSignature;
    }

    public void setEncoder(SignedAttributeGenerator signedGenerator) {
        this.signedGenerator = signedGenerator;
    }

    public void setVerifier(SignedAttributeGenerator unsignedGenerator) {
        this.unsignedGenerator = unsignedGenerator;
    }

    public SignerInfoGenerator assemble(RequestSigner signer, X509CertificateHolder certificate) {
        SignedAttributeGenerator signed = signedGenerator;
        if (!directSignature && signed == null) {
            signed = new AttributeTable();
        }
        return new SignerInfoGenerator(context, signer, certificate, directSignature ? null : signed, unsignedGenerator);
    }
}
