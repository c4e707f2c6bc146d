package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The blocks of one chain, from its start block to the end-of-chain mark. A chain that runs past
 * the end of the file or loops fails with an {@link IllegalStateException} wrapping the cause.
 */
public class BlockStream implements Iterable<ByteBuffer> {

    public final BlockStore store;
    public final int startBlock;

    public BlockStream(final BlockStore store, final int startBlock) {
        this.store = store;
        this.startBlock = startBlock;
    }

    @Override
    public Iterator<ByteBuffer> iterator() {
        return new Iterator<ByteBuffer>() {
            int next = startBlock;
            int seen = 0;

            @Override
            public boolean hasNext() {
                return next != BlockStore.END_OF_CHAIN;
            }

            @Override
            public ByteBuffer next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                try {
                    if (++seen > store.getBlockCount()) {
                        throw new IOException("Block chain starting at " + startBlock + " loops");
                    }
                    final ByteBuffer block = store.getBlockAt(next);
                    next = store.getNextBlock(next);
                    return block;
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
