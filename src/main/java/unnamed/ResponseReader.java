/*
 * Reads ASN.1 data from a DocumentSource. fetch wraps all elements read into a BerSet, and
 * getPrimitive does the same but rethrows an IOException as ByteSourceException. readObject hands
 * the call straight to the source.
 */
package unnamed;

import java.io.IOException;

public class ResponseReader implements TaskResponseReader {

    public DocumentSource source;

    public ResponseReader(DocumentSource source) {
        this.source = source;
    }

    @Override
    public Asn1Object getPrimitive() {
        try {
            return fetch();
        } catch (IOException exception) {
            throw new ByteSourceException(exception.getMessage(), exception);
        }
    }

    @Override
    public Asn1Object fetch() throws IOException {
        return new BerSet(source.readElements());
    }

    @Override
    public Payload readObject() throws IOException {
        return source.readObject();
    }

}
