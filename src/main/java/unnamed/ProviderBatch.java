package unnamed;

import android.content.ContentProviderOperation;

/**
 * The entries of the sync side's provider batches.
 */
public class ProviderBatch {

    /**
     * A provider operation kept in a batch until the batch is applied. An entry with a back
     * reference takes its column's value from the result of an earlier entry of the batch.
     */
    public static class BatchEntry {
        public final ContentProviderOperation.Builder builder;
        public final String columnName;
        public final int backRefIndex;
        public final boolean hasBackReference;
        /**
         * How many entries before the referenced one were dropped from the batch
         */
        public int offset;
        /**
         * The local event the entry changes, when it changes one
         */
        public long eventId;
        /**
         * The operation itself, when the entry was made of one
         */
        public ContentProviderOperation operation;

        public BatchEntry(ContentProviderOperation.Builder builder) {
            this(builder, null, 0);
        }

        /**
         * An entry of an operation built already (no back reference).
         */
        public BatchEntry(ContentProviderOperation operation) {
            this((ContentProviderOperation.Builder) null);
            this.operation = operation;
        }

        public BatchEntry(ContentProviderOperation.Builder builder, String columnName, int backRefIndex) {
            this.builder = builder;
            this.columnName = columnName;
            this.backRefIndex = backRefIndex;
            this.hasBackReference = columnName != null;
        }

        public void setBackReference(int offset) {
            this.offset = offset;
        }

        public ContentProviderOperation build() {
            if (operation != null) {
                return operation;
            }
            if (hasBackReference) {
                builder.withValueBackReference(columnName, backRefIndex - offset);
            }
            return builder.build();
        }
    }
}
