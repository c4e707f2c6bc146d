/*
 * Reads an OLE2 compound document through PoifsReader, walks its entry tree by slash-joined path
 * to find a protected-content stream, and reads a length-prefixed payload out of a DRM transform
 * stream. Both tree searches start at depth 1 with an empty path and give up past a depth cap.
 * readDecryptedBytes and isReadable build on parseRoot plus findDrmPrimaryStream, while
 * openDocumentStream builds on findEncryptionStream. Failures are either logged and returned as
 * null, or wrapped in IOException.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public class DocumentExtractor {

    /**
     * Log tag passed to every FileLogger call in this class.
     */
    public static final String TAG = "Zb0";

    public final EntryCollection parseRoot(InputStream poiFile) throws IOException {
        PoifsReader reader = new PoifsReader(poiFile);
        return reader.readRoot();
    }

    public RootStorage parseRootStorage(InputStream inputStream) throws IOException {
        PoifsReader poifsReader = new PoifsReader(inputStream);
        return poifsReader.readRoot();
    }

    /**
     * Depth-first search for the first entry whose path equals /DRMContent or /EncryptedPackage.
     * It returns null for a null or empty root, or once depth exceeds 2. Because whole paths are
     * compared, only entries directly under the root can match, and with the initial depth of 1
     * subdirectories are searched at most one level down.
     */
    public final ConnectionListener findEncryptionStream(EntryCollection root, String path, int depth) {
        if (root == null || !root.entries().hasNext() || depth > 2) {
            return null;
        }
        Iterator<NamedEntry> entryIterator = root.iterator();
        while (entryIterator.hasNext()) {
            NamedEntry entry = entryIterator.next();
            // Names are trimmed before joining, so names with surrounding spaces still match the
            // fixed paths.
            String currentPath = path + "/" + entry.getName().trim();
            FileLogger.logDebug(TAG, "Entry: ", currentPath,
                    ", isDirectoryEntry: " + entry.isDirectory(), ", isDocumentEntry" + entry.isHidden());
            if ("/DRMContent".equals(currentPath) || "/EncryptedPackage".equals(currentPath)) {
                return (ConnectionListener) entry;
            }
            if (entry instanceof EntryCollection) {
                EntryCollection subDir = (EntryCollection) entry;
                if (subDir.entries().hasNext()) {
                    ConnectionListener stream = findEncryptionStream(subDir, currentPath, depth + 1);
                    if (stream != null) {
                        return stream;
                    }
                }
            }
        }
        return null;
    }

    public DocumentInputStream openDocumentStream(InputStream inputStream) {
        try {
            EntryCollection entries = parseRoot(inputStream);
            // Exceptions from parsing or from building the stream are logged and turned into a
            // null result.
            ConnectionListener encryptedStream = findEncryptionStream(entries, "", 1);
            return new DocumentInputStream(encryptedStream);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception in creating DocumentIS");
        }
        return null;
    }

    /**
     * Rounds the stream length up to a multiple of 16, the AES block size: 37 gives 48, and 32
     * stays 32. The argument must be a DocumentInputStream, or the cast throws ClassCastException.
     */
    public int alignedSize(InputStream inputStream) {
        int size = ((DocumentInputStream) inputStream).length();
        int aes128Block = 16;
        int padding = size % aes128Block;
        if (padding > 0) {
            size += (aes128Block - padding);
        }
        return size;
    }

    /**
     * Rounds up to the next multiple of 4: 13 gives 16, and 12 stays 12.
     */
    public final int align4(int value) {
        if (value % 4 == 0) {
            return value;
        }
        return 4 * (value / 4) + 4;
    }

    /**
     * Same search as findEncryptionStream with a depth cap of 4, which is exactly deep enough for
     * the target paths. Depth 1 sees /DataSpaces, depth 2 its TransformInfo, depth 3 the transform
     * directory, and depth 4 its Primary entry.
     */
    public final ConnectionListener findDrmPrimaryStream(EntryCollection root, String path, int depth) {
        if (root == null || !root.entries().hasNext() || depth > 4) {
            return null;
        }
        Iterator<NamedEntry> entryIterator = root.iterator();
        while (entryIterator.hasNext()) {
            NamedEntry entry = entryIterator.next();
            String currentPath = path + "/" + entry.getName().trim();
            FileLogger.logDebug(TAG, "Entry: ", currentPath,
                    ", isDirectoryEntry: " + entry.isDirectory(), ", isDocumentEntry" + entry.isHidden());
            if ("/DataSpaces/TransformInfo/DRMTransform/Primary".equals(currentPath)
                    || "/DataSpaces/TransformInfo/DRMEncryptedTransform/Primary".equals(currentPath)) {
                return (ConnectionListener) entry;
            }
            if (entry instanceof EntryCollection) {
                EntryCollection subDir = (EntryCollection) entry;
                if (subDir.entries().hasNext()) {
                    ConnectionListener stream = findDrmPrimaryStream(subDir, currentPath, depth + 1);
                    if (stream != null) {
                        return stream;
                    }
                }
            }
        }
        return null;
    }

    public byte[] readDecryptedBytes(InputStream inputStream) throws IOException {
        DocumentInputStream documentInputStream = null;
        try {
            EntryCollection entries = parseRoot(inputStream);
            ConnectionListener streamEntry = findDrmPrimaryStream(entries, "", 1);

            documentInputStream = new DocumentInputStream(streamEntry);

            // Stream layout: an 8-byte header, then two length-prefixed fields each padded to 4
            // bytes (the second followed by 16 more bytes), then a length N and N content bytes.
            // For example, a first length of 13 skips 16 bytes.
            int skipCount = 8;
            documentInputStream.skip(skipCount);

            int drData = documentInputStream.readInt();
            skipCount = align4(drData);
            documentInputStream.skip(skipCount);

            drData = documentInputStream.readInt();
            skipCount = align4(drData) + 16;
            documentInputStream.skip(skipCount);

            drData = documentInputStream.readInt();
            // A negative length, or one larger than the whole stream, is rejected before anything
            // is allocated.
            if (drData < 0 || drData > documentInputStream.length()) {
                throw new IOException("Invalid content length: " + drData);
            }
            // The three extra bytes leave room for the byte order mark written at the front.
            int offset = drData + 3;

            byte[] decryptedBytes = new byte[offset];
            documentInputStream.read(decryptedBytes, 3, drData);
            // Prefix the content with the UTF-8 byte order mark
            decryptedBytes[0] = (byte) 0xEF;
            decryptedBytes[1] = (byte) 0xBB;
            decryptedBytes[2] = (byte) 0xBF;
            documentInputStream.close();
            return decryptedBytes;
        } catch (Exception e) {
            // Any failure surfaces as IOException, and the finally block closes the stream
            // whenever it was opened.
            throw new IOException(e);
        } finally {
            if (documentInputStream != null) {
                documentInputStream.close();
            }
        }
    }

    public long readLength(ByteArrayInputStream inputStream) throws IOException {
        return ByteUtils.readUnsignedInt(inputStream);
    }

    /**
     * True only when readDecryptedBytes completes without throwing; the bytes it returns are
     * discarded.
     */
    public boolean isReadable(InputStream inputStream) {
        boolean canRead = false;
        try {
            byte[] decryptedBytes = readDecryptedBytes(inputStream);
            if (decryptedBytes != null) {
                canRead = true;
            }
        } catch (Exception e) {
            // not readable
        }
        return canRead;
    }
}
