package unnamed;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Iterator;

/**
 * Iterates over the data blocks of a stream, read from the mini store for streams smaller
 * than 4096 bytes and from the main store otherwise.
 */
public final class ChunkedByteBuffers implements Iterable<ByteBuffer> {
    public StreamProperty source;
    public int chunkSize;
    public BlockStream chunks;
    public PoifsReader allocator;

    public ChunkedByteBuffers(StreamProperty source, PoifsReader allocator) {
        this.source = source;
        this.allocator = allocator;
        // Streams under 4096 bytes live in the mini store, so both the block chain and chunkSize
        // are taken from the mini store. Larger streams use the main store. The two must always
        // come from the same store.
        if (source.getSize() < 4096) {
            this.chunks = new BlockStream(this.allocator.getMiniStore(), source.getStartBlock());
            this.chunkSize = this.allocator.getMiniStore().getBlockSize();
        } else {
            this.chunks = new BlockStream(this.allocator, source.getStartBlock());
            this.chunkSize = this.allocator.getBlockSize();
        }
    }

    /**
     * Iterate over blocks of data in your desired block size
     */
    @Override
    public Iterator<ByteBuffer> iterator() {
        return createIterator();
    }

    public Iterator<ByteBuffer> createIterator() {
        // An empty stream yields no blocks
        if (size() > 0) {
            return chunks.iterator();
        }
        return Collections.<ByteBuffer>emptyList().iterator();
    }

    /**
     * Returns the size of the file that this iterator is created for
     */
    public int size() {
        return source.getSize();
    }
}
