package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Fixed-size blocks chained by an allocation table: the big blocks of a compound file, or the
 * mini blocks inside its mini stream.
 */
public abstract class BlockStore {

    /** Marks the last block of a chain. */
    public static final int END_OF_CHAIN = -2;

    public abstract int getBlockSize();

    public abstract int getBlockCount();

    public abstract ByteBuffer getBlockAt(int offset) throws IOException;

    public abstract int getNextBlock(int offset) throws IOException;
}
