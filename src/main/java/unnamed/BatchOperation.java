package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * One collection's sync, run by a mailbox's sync task (EasSyncTask.performSync): it holds the
 * task's account, mailbox and context, and the broadcasts that tell the UI a sync started,
 * progressed and is done.
 */
public abstract class BatchOperation {

    public final EasSyncTask service;
    public final EmailAccount account;
    /**
     * The account under the name the EWS adapters use (they keep account for their sync task)
     */
    public final EmailAccount emailAccount;
    public Mailbox2 mailbox;
    public final Context context;
    public final ContentResolver contentResolver;

    public BatchOperation(EasSyncTask service) {
        this.service = service;
        this.account = service.account;
        this.emailAccount = service.account;
        this.mailbox = service.mailbox;
        this.context = service.context;
        this.contentResolver = service.contentResolver;
    }

    public abstract Object getStatus();

    public abstract String getSyncKey();

    public abstract boolean isMoreAvailable();

    /**
     * The collection this operation syncs; the task reports its status when it is the task's own.
     */
    public String getCurrentTarget() {
        return mailbox.serverId;
    }

    /**
     * Lowers the mailbox's lookback to what the account allows before a sync.
     */
    public void adjustLookbackBeforeSync() {
    }

    /**
     * Widens the lookback after a sync; true when it did, so another sync should follow.
     */
    public boolean adjustLookbackAfterSync() {
        return false;
    }

    /**
     * Drops the local data of the collection when the server no longer knows its sync key.
     */
    public abstract void resetSyncState();

    public abstract void cleanup();

    public abstract Intent getSyncStartedIntent();

    public abstract Intent getSyncInProgressIntent();

    public abstract Intent getSyncDoneIntent();

    /**
     * Whether the last response said that more items wait on the server.
     */
    public abstract boolean isMoreFlagSet();

    /**
     * Applies the entries as one provider batch, resolving their back references; null when there
     * are none, so nothing was committed.
     */
    public ContentProviderResult[] applyBatch(String authority, ArrayList<? extends ProviderBatch.BatchEntry> entries)
            throws RemoteException, OperationApplicationException {
        if (entries.isEmpty()) {
            return null;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (ProviderBatch.BatchEntry entry : entries) {
            operations.add(entry.build());
        }
        return contentResolver.applyBatch(authority, operations);
    }

    /**
     * A provider operation kept in a batch until the batch is applied (ProviderBatch.BatchEntry, as
     * the calendar and account batches name it).
     */
    public static class BatchEntry extends ProviderBatch.BatchEntry {

        public BatchEntry(ContentProviderOperation.Builder builder) {
            super(builder);
        }

        public BatchEntry(ContentProviderOperation operation) {
            super(operation);
        }

        public BatchEntry(ContentProviderOperation.Builder builder, String columnName, int backRefIndex) {
            super(builder, columnName, backRefIndex);
        }
    }
}
