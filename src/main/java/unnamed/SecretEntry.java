/*
 * A password recipient: the payload's key encryption algorithm goes to the parent, and every
 * instance gets a selector built from the same shared identifier.
 */
package unnamed;

/**
 * A password recipient. Every password recipient matches the same selector, as the info names
 * no key.
 */
public class SecretEntry extends CertificateHolder {

    public static final byte[] PASSWORD_SELECTOR = new byte[0];

    public SecretPayload info;

    public SecretEntry(SecretPayload info, ClientSession contentAlgorithm, InputStreamSource source, SignatureProvider signatureProvider) {
        super(info.keyEncryptionAlgorithm, contentAlgorithm, source, signatureProvider);
        this.info = info;
        this.selector = new IdentifierSelector(PASSWORD_SELECTOR);
    }

    public ClientSession getKeyDerivationAlgorithm() {
        return info.keyDerivationAlgorithm;
    }

    @Override
    public HandshakeResult performHandshake(HandshakeBase recipient) throws HandshakeException {
        // Passes the payload's encrypted key octets, with the inherited extensions and client, to
        // the recipient. The recipient must be a HandshakeHandler, or the cast throws
        // ClassCastException.
        return ((HandshakeHandler) recipient).handshake(extensions, client, info.encryptedKey.getOctets());
    }
}
