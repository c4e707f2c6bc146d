package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads enveloped data through the streaming parsers: the version, the originator info and
 * recipient infos, and the encrypted content info. Content of any other type is refused.
 */
public class EnvelopedDataParser extends ContentInfoReader {

    public ObjectStreamParser envelopedData;
    public TaggedInfo originatorInfo;
    public TaskResponseReader recipientInfos;
    public SerializedBundle encryptedContentInfo;

    public EnvelopedDataParser(byte[] encoding) throws HandshakeException {
        super(new ByteArrayInputStream(encoding));
        if (!PkcsOids.pkcs7Arc3.equals(content.getHeader())) {
            throw new HandshakeException("content is not enveloped data: " + content.getHeader());
        }
        try {
            // explicitly tagged [0] SEQUENCE
            envelopedData = new ObjectStreamParser((DocumentProvider) content.getEntry(16));
            originatorInfo = envelopedData.readTagged();
            recipientInfos = envelopedData.readNext();
            // The recipient infos are read in full before the content info that follows them.
            recipientInfos.fetch();
            encryptedContentInfo = envelopedData.readItem();
            if (encryptedContentInfo == null) {
                throw new HandshakeException("enveloped data has no encrypted content info");
            }
        } catch (IOException | ClassCastException | IllegalArgumentException e) {
            throw new HandshakeException("malformed enveloped data: " + e.getMessage(), e);
        }
    }

    public ClientSession getEncryptionAlgorithm() {
        return encryptedContentInfo.getKey();
    }
}
