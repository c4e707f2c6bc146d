/*
 * Interface that combines the payload and fetcher roles with reading payload chunks of bounded
 * size.
 */
package unnamed;

import java.io.IOException;

public interface ChunkReader extends Payload, Fetcher {
    Payload readChunk(int maxChunkSize, boolean isLast) throws IOException;
    int size();
}
