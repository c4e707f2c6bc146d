package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One recipient of enveloped data: how its content key was protected, and the way to the
 * content once a recipient has recovered that key.
 */
public abstract class CertificateHolder {

    public CertificateSelector selector;
    /**
     * The key encryption algorithm.
     */
    public ClientSession extensions;
    /**
     * The content encryption algorithm.
     */
    public ClientSession client;
    public InputStreamSource source;
    public SignatureProvider signatureProvider;

    public CertificateHolder(ClientSession keyEncryptionAlgorithm, ClientSession contentAlgorithm, InputStreamSource source,
            SignatureProvider signatureProvider) {
        this.extensions = keyEncryptionAlgorithm;
        this.client = contentAlgorithm;
        this.source = source;
        this.signatureProvider = signatureProvider;
    }

    public CertificateSelector getSelector() {
        return selector;
    }

    public ClientSession getKeyEncryptionAlgorithm() {
        return extensions;
    }

    /**
     * Hands the protected content key to the recipient, which returns the content decryptor.
     */
    public abstract HandshakeResult performHandshake(HandshakeBase recipient) throws HandshakeException;

    /**
     * The decrypted content.
     */
    public byte[] getContent(HandshakeBase recipient) throws HandshakeException {
        try (InputStream in = performHandshake(recipient).getInputStream(source.openInputStream())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new HandshakeException("unable to parse internal stream: " + e.getMessage(), e);
        }
    }
}
