package unnamed;

import java.io.IOException;

public class SerializedBundle {

    public ObjectIdentifier identifier;

    public ClientSession session;

    public ChunkReader chunkReader;

    /**
     * Reads three objects in fixed order: identifier, session, chunk reader. The stream must have
     * been written in the same order.
     */
    public SerializedBundle(DocumentProvider parser) throws IOException {
        identifier = (ObjectIdentifier) parser.readObject();
        session = ClientSession.getInstance(parser.readObject().getPrimitive());
        chunkReader = (ChunkReader) parser.readObject();
    }

    /**
     * @return the session read from the stream
     */
    public ClientSession getKey() {
        return session;
    }

    /**
     * Get an entry.
     *
     * @param sequenceNumber the sequence number to find
     * @return the chunk
     */
    public Payload getEntry(int sequenceNumber) throws IOException {
        // Always passes false as the second argument to readChunk.
        return chunkReader.readChunk(sequenceNumber, false);
    }
}
