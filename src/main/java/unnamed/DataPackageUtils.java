/*
 * Static helpers that build DataPackage envelopes around EventRecord lists and measure serialized
 * sizes by writing through HmacUtil.writeStream into a GrowableByteStream. maxRecordBatchSize
 * reserves room for an empty package's own bytes. isWithinLimit caches each pending record's size
 * so the record is serialized at most once. Records round-trip through serializeRecord and
 * parseDataRecord.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public final class DataPackageUtils {
    public static final String logTag;

    static {
        // Resolves to "[ACT]:DATAPACKAGEUTILS".
        logTag = "[ACT]:" + DataPackageUtils.class.getSimpleName().toUpperCase();
    }

    /**
     * Throws AssertionError, so the class is used only through its static members.
     */
    public DataPackageUtils() {
        throw new AssertionError();
    }

    /**
     * Serializes an empty package for the given source and subtracts its size and a 5120-byte
     * margin from 3145728 bytes. For example, a 100-byte empty package gives 3145728 - 100 - 5120
     * = 3140508. If serializing fails, the empty size counts as 0, which gives 3140608.
     */
    public static long maxRecordBatchSize(final String source) {
        final DataPackage dataPackage = createDataPackage(new ArrayList<EventRecord>(), source);
        final GrowableByteStream growableByteStream = new GrowableByteStream();
        long emptySize;
        try {
            // the serializer can throw IOException without declaring it
            if (false) {
                throw (IOException) null;
            }
            HmacUtil.writeStream(dataPackage, growableByteStream);
            emptySize = growableByteStream.getPosition();
        }
        catch (final IOException ex) {
            FileLogger.logError(DataPackageUtils.logTag, ex, "Caught IOException while serializing empty DataPackage. Rely on safety margin to calculate maximal record batch size in bytes.");
            emptySize = 0L;
        }
        return 3145728L - emptySize - 5120L;
    }

    /**
     * Each call stamps version 1, the current wall-clock time and a fresh random UUID string as
     * the id.
     */
    public static DataPackage createDataPackage(final ArrayList<EventRecord> records, final String source) {
        final DataPackage dataPackage = new DataPackage();
        dataPackage.setVersion(1);
        dataPackage.setTimestamp(System.currentTimeMillis());
        dataPackage.setId(UUID.randomUUID().toString());
        dataPackage.setRecords(records);
        dataPackage.setSource(source);
        return dataPackage;
    }

    public static EventRecord parseDataRecord(final byte[] bytes) throws EOFException {
        final EventRecord eventRecord = new EventRecord();
        HmacUtil.writeBytes(eventRecord, bytes);
        return eventRecord;
    }

    /**
     * A negative position marks a record not yet measured. The first call serializes it and stores
     * the byte count back; later calls reuse that count. For example, position -1 and a 200-byte
     * record stores 200 and returns 200 <= limit.
     */
    public static boolean isWithinLimit(final PendingRecord pendingRecord, final long limit) {
        int position;
        if (pendingRecord.getPosition() < 0) {
            final GrowableByteStream growableByteStream = new GrowableByteStream();
            HmacUtil.writeStream(pendingRecord.getRecord(), growableByteStream);
            position = growableByteStream.getPosition();
            pendingRecord.setPosition(position);
        }
        else {
            position = pendingRecord.getPosition();
        }
        return position <= limit;
    }

    /**
     * Returns the text before the first "-", or "" when there is no dash or the dash is the first
     * character. For example, "ab-cd-e" gives "ab", while "-ab" and "ab" both give "".
     */
    public static String extractPrefix(final String s) {
        String substring;
        final int index = s.indexOf("-");
        if (index > 0) {
            substring = s.substring(0, index);
        }
        else {
            substring = "";
        }
        return substring;
    }

    public static byte[] serializeRecord(final EventRecord eventRecord) {
        final GrowableByteStream growableByteStream = new GrowableByteStream();
        HmacUtil.writeStream(eventRecord, growableByteStream);
        return growableByteStream.toByteArray();
    }
}
