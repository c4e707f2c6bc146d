/*
 * Parses an OLE2 compound file that is held whole in memory. The constructor first checks the
 * header. It then assembles the block allocation table from the header's table-block list and the
 * DIFAT chain, and reads the directory chain into `properties`. Next it loads the mini stream and
 * the mini allocation table, and finally builds the mini block store, each stream entry's buffers
 * and the root storage. The reader is itself the `BlockStore` for ordinary blocks, and every block
 * buffer it hands out wraps `data`. The steps must run in this order: `blockSize` before any
 * `getBlockAt`, `fat` before any chain is read (`getNextBlock` looks in it), and the mini tables
 * before `miniStore` serves blocks.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an OLE2 compound file (the container of .msg and .rpmsg files): its header, the block
 * allocation table (with the DIFAT chain beyond the header's 109 entries), the directory and the
 * mini stream. The whole file is read into memory; a file that ends before a block the header or a
 * chain names fails with an IOException.
 */
public class PoifsReader extends BlockStore {

    /** D0 CF 11 E0 A1 B1 1A E1, read little-endian. */
    public static final long SIGNATURE = 0xE11AB1A1E011CFD0L;
    /**
     * The header's list of allocation-table blocks starts at 0x4C and holds 4-byte entries, so
     * 0x4C + 4 * 109 = 512 is exactly the end of the header.
     */
    public static final int HEADER_DIFAT_ENTRIES = 109;
    public static final int DIRECTORY_ENTRY_SIZE = 128;

    /**
     * The entire file, shared by every block buffer, since `ByteBuffer.wrap` does not copy.
     */
    public final byte[] data;
    public final int blockSize;
    /**
     * One entry per block, indexed by block number, holding the number of the next block in that
     * block's chain.
     */
    public final int[] fat;
    /**
     * The same next-block table for mini blocks, which are numbered from the start of
     * `miniStream`.
     */
    public final int[] miniFat;
    /**
     * The root entry's chain, cut to the root's size; mini blocks are slices of it.
     */
    public final byte[] miniStream;
    /**
     * Directory entries in file order; each entry's index is its position in this list.
     */
    public final List<StreamProperty> properties = new ArrayList<StreamProperty>();
    public final BlockStore miniStore;
    public final RootStorage root;

    public PoifsReader(final InputStream in) throws IOException {
        this.data = in.readAllBytes();
        // The header takes 512 bytes and its fields are read up to byte 512, so a shorter file is
        // rejected before any field is read.
        if (this.data.length < 512) {
            throw new IOException("Truncated compound file: " + this.data.length + " bytes, no complete header");
        }
        if (ByteUtils.readLong(this.data, 0) != SIGNATURE) {
            throw new IOException("Not an OLE2 compound file");
        }
        // Only two shifts are accepted: 9 gives 512-byte blocks and 12 gives 4096-byte blocks.
        final int shift = ByteUtils.readUnsignedShort(this.data, 0x1E);
        if (shift != 9 && shift != 12) {
            throw new IOException("Unsupported block size shift " + shift);
        }
        this.blockSize = 1 << shift;
        // The mini block size is also 1 << shift, for example a shift of 6 gives 64 bytes.
        final int miniBlockSize = 1 << ByteUtils.readUnsignedShort(this.data, 0x20);
        final int fatBlockCount = ByteUtils.readInt(this.data, 0x2C);
        final int directoryStart = ByteUtils.readInt(this.data, 0x30);
        final int miniFatStart = ByteUtils.readInt(this.data, 0x3C);
        int difatBlock = ByteUtils.readInt(this.data, 0x44);
        // Every allocation-table block must be a block of the file, so the count can be at most
        // the file length divided by the block size. For a 1 MiB file with 512-byte blocks that is
        // 2048. This also caps the size of the `fatBlocks` array.
        if (fatBlockCount < 0 || fatBlockCount > this.data.length / this.blockSize) {
            throw new IOException("Truncated compound file: " + fatBlockCount + " allocation table blocks announced");
        }

        // the allocation table's own blocks: 109 in the header, the rest in the DIFAT chain
        final int perBlock = this.blockSize / 4;
        final int[] fatBlocks = new int[fatBlockCount];
        int found = 0;
        // The header supplies at most 109 table-block numbers and stops early once `fatBlockCount`
        // of them are found.
        for (int i = 0; i < HEADER_DIFAT_ENTRIES && found < fatBlockCount; i++) {
            fatBlocks[found++] = ByteUtils.readInt(this.data, 0x4C + 4 * i);
        }
        // Each DIFAT block holds `perBlock - 1` table-block numbers, and its last int is the next
        // DIFAT block. With 512-byte blocks that is 127 entries and one link. Each pass adds at
        // least one entry, so the loop ends, and a bad link makes `getBlockAt` throw.
        while (found < fatBlockCount) {
            final ByteBuffer difat = getBlockAt(difatBlock);
            for (int i = 0; i < perBlock - 1 && found < fatBlockCount; i++) {
                fatBlocks[found++] = difat.getInt(4 * i);
            }
            difatBlock = difat.getInt(4 * (perBlock - 1));
        }
        // Each table block holds `perBlock` entries, so 3 blocks of 512 bytes give 384 entries.
        this.fat = new int[fatBlockCount * perBlock];
        for (int b = 0; b < fatBlockCount; b++) {
            final ByteBuffer block = getBlockAt(fatBlocks[b]);
            for (int i = 0; i < perBlock; i++) {
                this.fat[b * perBlock + i] = block.getInt(4 * i);
            }
        }

        // the directory: 128-byte entries along its chain
        final byte[] directory = readChain(this, directoryStart, -1);
        // Trailing bytes that do not fill a whole 128-byte entry are ignored.
        for (int off = 0; off + DIRECTORY_ENTRY_SIZE <= directory.length; off += DIRECTORY_ENTRY_SIZE) {
            this.properties.add(readProperty(directory, off, this.properties.size()));
        }
        // The first directory entry must be the root; every other entry is reached from it.
        if (this.properties.isEmpty() || this.properties.get(0).type != StreamProperty.TYPE_ROOT) {
            throw new IOException("Compound file has no root entry");
        }
        final StreamProperty rootProperty = this.properties.get(0);

        // the mini stream lives in the root entry's chain; its table in the mini allocation table
        this.miniStream = rootProperty.getSize() > 0
                ? readChain(this, rootProperty.getStartBlock(), rootProperty.getSize()) : new byte[0];
        // A negative start sector means there is no mini table, and the mini store then has no
        // blocks.
        final byte[] miniFatBytes = miniFatStart >= 0 ? readChain(this, miniFatStart, -1) : new byte[0];
        this.miniFat = new int[miniFatBytes.length / 4];
        for (int i = 0; i < this.miniFat.length; i++) {
            this.miniFat[i] = ByteUtils.readInt(miniFatBytes, 4 * i);
        }
        // Mini block numbers address `miniStream` directly from offset 0, with no header slot to
        // skip as in `getBlockAt`.
        this.miniStore = new BlockStore() {
            @Override
            public int getBlockSize() {
                return miniBlockSize;
            }

            @Override
            public int getBlockCount() {
                return miniStream.length / miniBlockSize;
            }

            @Override
            public ByteBuffer getBlockAt(final int offset) throws IOException {
                // The product is computed as a long so that a large block number cannot overflow
                // before the bounds check.
                final long start = (long) offset * miniBlockSize;
                if (offset < 0 || start + miniBlockSize > miniStream.length) {
                    throw new IOException("Truncated compound file: mini block " + offset + " lies beyond the mini stream");
                }
                return ByteBuffer.wrap(miniStream, (int) start, miniBlockSize).slice();
            }

            @Override
            public int getNextBlock(final int offset) throws IOException {
                // Out-of-range indexes, including end-of-chain markers, are reported as an
                // `IOException`.
                if (offset < 0 || offset >= miniFat.length) {
                    throw new IOException("Mini block " + offset + " is not in the mini allocation table");
                }
                return miniFat[offset];
            }
        };

        // Only stream entries get `settings`; the root and storage entries do not.
        for (final StreamProperty property : this.properties) {
            if (property.type == StreamProperty.TYPE_STREAM) {
                property.settings = new ChunkedByteBuffers(property, this);
            }
        }
        // The root is built last, so every stream entry already carries its `settings`.
        this.root = new RootStorage(rootProperty, null, this);
    }

    /**
     * Builds one directory entry from its 128 bytes. The name is made of 2-byte units. The length
     * at byte 64 counts bytes including a 2-byte terminator, so `i + 2 < nameBytes` drops the
     * terminator: a length of 12 yields 5 characters. The `i < 64` test caps the name at 32 units.
     * The type byte at 66 and the ints at 68, 72, 76, 116 and 120 are passed to `StreamProperty`
     * in that order.
     */
    public static StreamProperty readProperty(final byte[] directory, final int off, final int index) {
        final int nameBytes = ByteUtils.readUnsignedShort(directory, off + 64);
        final StringBuilder name = new StringBuilder();
        for (int i = 0; i + 2 < nameBytes && i < 64; i += 2) {
            name.append((char) ByteUtils.readUnsignedShort(directory, off + i));
        }
        return new StreamProperty(index, name.toString(), directory[off + 66],
                ByteUtils.readInt(directory, off + 68), ByteUtils.readInt(directory, off + 72),
                ByteUtils.readInt(directory, off + 76), ByteUtils.readInt(directory, off + 116),
                ByteUtils.readInt(directory, off + 120));
    }

    /**
     * The bytes of a chain, cut to size (or all of them for a negative size).
     */
    public static byte[] readChain(final BlockStore store, final int start, final int size) throws IOException {
        // For a non-negative size the result is filled in place; for a negative size whole blocks
        // are collected and joined at the end.
        final byte[] out = new byte[size >= 0 ? size : 0];
        final List<byte[]> blocks = new ArrayList<byte[]>();
        int copied = 0;
        try {
            // The iteration reports a failure as an `IllegalStateException`; the catch below
            // unwraps an `IOException` cause, or wraps any other cause.
            for (final ByteBuffer block : new BlockStream(store, start)) {
                final byte[] bytes = new byte[block.remaining()];
                block.get(bytes);
                if (size < 0) {
                    blocks.add(bytes);
                    continue;
                }
                // The last block is trimmed. For a size of 1000 with 512-byte blocks, 512 bytes
                // are copied and then 488, and the method returns without reading further blocks.
                final int n = Math.min(bytes.length, size - copied);
                System.arraycopy(bytes, 0, out, copied, n);
                copied += n;
                if (copied == size) {
                    return out;
                }
            }
        } catch (IllegalStateException e) {
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e);
        }
        if (size >= 0) {
            // The chain ended before `size` bytes were gathered.
            if (copied < size) {
                throw new IOException("Truncated compound file: chain at " + start + " holds " + copied + " of " + size + " bytes");
            }
            return out;
        }
        // With a negative size the result is every block whole, so its length is always a multiple
        // of the block size.
        final byte[] all = new byte[blocks.size() * store.getBlockSize()];
        for (int i = 0; i < blocks.size(); i++) {
            System.arraycopy(blocks.get(i), 0, all, i * store.getBlockSize(), blocks.get(i).length);
        }
        return all;
    }

    public RootStorage readRoot() {
        return this.root;
    }

    public BlockStore getMiniStore() {
        return this.miniStore;
    }

    @Override
    public int getBlockSize() {
        return this.blockSize;
    }

    @Override
    public int getBlockCount() {
        // The header takes the first block-sized slot, so a 4096-byte file with 512-byte blocks
        // has 7 blocks.
        return this.data.length / this.blockSize - 1;
    }

    @Override
    public ByteBuffer getBlockAt(final int offset) throws IOException {
        // Block n starts at (n + 1) * blockSize, so block 0 starts at 512 with 512-byte blocks and
        // at 4096 with 4096-byte blocks.
        final long start = ((long) offset + 1) * this.blockSize;
        if (offset < 0 || start + this.blockSize > this.data.length) {
            throw new IOException("Truncated compound file: block " + offset + " lies beyond the end of the file");
        }
        // The slice starts at position 0 at the block's first byte, and little-endian order makes
        // `getInt` read the file's integers.
        return ByteBuffer.wrap(this.data, (int) start, this.blockSize).slice().order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public int getNextBlock(final int offset) throws IOException {
        // Out-of-range block numbers, including negative end markers, are reported as an
        // `IOException`.
        if (offset < 0 || offset >= this.fat.length) {
            throw new IOException("Block " + offset + " is not in the allocation table");
        }
        return this.fat[offset];
    }
}
