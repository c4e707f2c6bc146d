/*
 * Reads a header object and then an index object from the provider, in that order, at
 * construction; getEntry looks entries up by id through that index and returns null when the index
 * read is null.
 */
package unnamed;

import java.io.IOException;

public class IndexedStore {
    public ObjectIdentifier header;
    public ChunkReader index;

    public IndexedStore(DocumentProvider provider) throws IOException {
        this.header = (ObjectIdentifier) provider.readObject();
        this.index = (ChunkReader) provider.readObject();
    }

    public Payload getEntry(int id) throws IOException {

        if (this.index != null) {
            return this.index.readChunk(id, true);
        }

        return null;
    }

    public ObjectIdentifier getHeader() {
        return this.header;
    }
}
