/*
 * A KEK recipient. Its selector matches by the key identifier from the KEK info, and its handshake
 * passes the encrypted key's octets to the recipient.
 */
package unnamed;

/**
 * A KEK recipient, selected by the identifier of the shared key.
 */
public class KeyEntry extends CertificateHolder {

    public KeyPayload info;

    public KeyEntry(KeyPayload info, ClientSession contentAlgorithm, InputStreamSource source, SignatureProvider signatureProvider) {
        // info must not be null, since its key encryption algorithm is read before anything else.
        super(info.keyEncryptionAlgorithm, contentAlgorithm, source, signatureProvider);
        this.info = info;
        this.selector = new IdentifierSelector(info.getKeyIdentifier());
    }

    @Override
    public HandshakeResult performHandshake(HandshakeBase recipient) throws HandshakeException {
        // The recipient must be a HandshakeHandler; any other kind throws ClassCastException.
        return ((HandshakeHandler) recipient).handshake(extensions, client, info.encryptedKey.getOctets());
    }
}
