/*
 * Builds a handler from a SignedRequest: the request's extensions go to CertificateHolder, a
 * selector is chosen from the request's algorithm value, and performHandshake gives the request's
 * signature bytes to a HandshakeHandler.
 */
package unnamed;

public class KeyAgreementProvider extends CertificateHolder {
    public SignedRequest signedRequest;

    public KeyAgreementProvider(SignedRequest signedRequest, ClientSession client, InputStreamSource inputStreamSource, SignatureProvider signatureProvider) {
        super(signedRequest.getExtensions(), client, inputStreamSource, signatureProvider);
        this.signedRequest = signedRequest;
        SigningAlgorithm algorithm = signedRequest.getAlgorithm();
        // Key-identifier values are parsed with IssuerSerialObject and select by their octets;
        // other values are parsed with KeyIdentifierObject and select by issuer and serial number.
        if (algorithm.isKeyIdentifier()) {
            IssuerSerialObject keyIdentifier = IssuerSerialObject.getInstance(algorithm.getValue());
            this.selector = new IdentifierSelector(keyIdentifier.getOctets());
        } else {
            KeyIdentifierObject issuerAndSerial = KeyIdentifierObject.getInstance(algorithm.getValue());
            this.selector = new IdentifierSelector(issuerAndSerial.getIssuer(), issuerAndSerial.getSerialNumber().getValue());
        }
    }

    @Override
    public HandshakeResult performHandshake(HandshakeBase handshakeBase) throws HandshakeException {
        // The caller must pass a HandshakeHandler; any other HandshakeBase throws
        // ClassCastException.
        return ((HandshakeHandler) handshakeBase).handshake(extensions, client, this.signedRequest.getSignature().getOctets());
    }
}
