/*
 * Builds a signed CMC request through a factory that makes both the signer token and the request
 * context. DefaultFactory is used unless withSubject replaces it with a CustomFactory that sets
 * the subject on both. sign first creates the token from the unsigned data and the private key. It
 * then gets an assembler configured with the encrypted flag, encoder and verifier, and assembles
 * the result with a holder for the certificate.
 */
package unnamed;

import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

public class SignedRequestBuilder {


    /**
     * Replaced on each withSubject call, so the last subject given wins.
     */
    public SignedRequestBuilder.DefaultFactory factory;
    public SignedAttributeGenerator encoder;
    public SignedAttributeGenerator verifier;
    public boolean encrypted;

    public SignedRequestBuilder() {
        factory = new SignedRequestBuilder.DefaultFactory();
    }

    public SignerInfoGenerator sign(String cmcUnsignedData, PrivateKey privateKey,
                             X509Certificate x509Certificate)
            throws CertificateEncodingException, ResolveException {
        // The token comes from the current factory, so any subject set through withSubject is
        // applied to it.
        RequestSigner pkiMessageGenerator = this.factory.createToken(cmcUnsignedData,privateKey);
        SignedRequestAssembler cmcLspSignedRequestBuild = createBuilder();
        return cmcLspSignedRequestBuild.assemble(pkiMessageGenerator, new X509CertificateHolder(x509Certificate));
    }

    /**
     * Creates a new assembler on each call, copying the current encrypted flag, encoder and
     * verifier. Later changes to this builder do not reach assemblers that already exist.
     */
    public final SignedRequestAssembler createBuilder() {
        SignedRequestAssembler builder = new SignedRequestAssembler(factory.createRequest());

        builder.setEncrypted(encrypted);
        builder.setEncoder(encoder);
        builder.setVerifier(verifier);

        return builder;
    }

    public SignedRequestBuilder withSubject(String subject) {
        this.factory = new CustomFactory(subject);

        return this;
    }

    public SignedRequestBuilder withEncoder(MultiValueTable table) {
        // Wraps the given table in a new AttributeTable, replacing any earlier encoder.
        this.encoder = new AttributeTable(table);
        return this;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing builder.
     */
    public class CustomFactory extends SignedRequestBuilder.DefaultFactory {
        public final String subject;

        public CustomFactory(String subject) {
            super();
            this.subject = subject;
        }

        @Override
        public RequestSigner createToken(String cmcUnsignedData, PrivateKey privateKey) throws ResolveException {
            // Uses the same subject as createRequest, so the token and the request context agree.
            return new RequestSignerBuilder(cmcUnsignedData).setSubject(subject).build(privateKey);
        }

        @Override
        public RequestContext createRequest() {
            return new RequestContextBuilder().setSubject(subject).build();
        }
    }

    public class DefaultFactory {
        public RequestSigner createToken(String cmcUnsignedData, PrivateKey privateKey) throws ResolveException {
            return new RequestSignerBuilder(cmcUnsignedData).build(privateKey);
        }

        public RequestContext createRequest() {
            return new RequestContextBuilder().build();
        }
    }
}
