/*
 * Two-way sync of Exchange sticky notes for one mailbox through the EWS library. On receive,
 * applyChange turns each server change into an insert, update or delete queued in the operations
 * batch. needsResync then applies that batch in one call, stores the new sync key and starts a
 * fresh batch. On send, sync walks the device's syncItems change log and creates, overwrites or
 * hard-deletes the matching server items. Each handled log row is remembered in pendingDeletes,
 * and cleanup removes it only if its touchCount is unchanged. The constructor fixes the account,
 * the mailbox's notes URI and the local folder id used throughout.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.enumeration.sync.ChangeType;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.sync.Change;
import microsoft.exchange.webservices.data.sync.ItemChange;

/**
 * Syncs the Exchange notes (sticky notes, IPM.StickyNote) of a notes folder (mailbox type 71) with
 * the local notes provider: server changes become note rows, and the notes changed on the device
 * (logged in its SyncItems) are sent to the server.
 */
public class Type71SyncAdapter extends ExchangeSyncSource {

    public static final String TAG = "Ny";
    public static final String NOTE_CLASS = "IPM.StickyNote";

    public long accountId = -1;
    public final String accountName;
    public Uri notesUri;
    /**
     * Stays -1 when no local folder row has this account and the mailbox's server id; saveNote
     * then leaves the folderId column out.
     */
    public long folderId = -1;
    /**
     * The _id and touchCount of each syncItems log row handled by sync, deleted in cleanup.
     */
    public ArrayList<ContentValues> pendingDeletes = new ArrayList<ContentValues>();
    /**
     * Server-side changes queued by saveNote and deleteNote; nothing is written until needsResync
     * applies them.
     */
    public SyncProviderHelper.OperationBatch operations;

    public Type71SyncAdapter(EwsSyncService syncService) {
        super(syncService);
        accountName = emailAccount.emailAddress;
        // Its notes carry the mail account's id, which the note editor and the account's delete read
        accountId = emailAccount.id;
        // Makes sure the notes account row for this mail account exists; when it is already there
        // nothing is inserted.
        createAccount(contentResolver, emailAccount);
        // Notes URI scoped to this account and mailbox; the batch, the written-back server id and
        // resetSyncState all go through it.
        notesUri = SyncProviderHelper.mailboxUri(NotesContract.Notes.CONTENT_URI, accountId, mailbox.id);
        // Only the first matching folder row is taken.
        Cursor folder = contentResolver.query(NotesContract.Folders.CONTENT_URI, new String[] {"_id"},
                "account_id=? AND source_id=?", new String[] {Long.toString(emailAccount.id), mailbox.serverId}, null);
        if (folder != null) {
            try {
                if (folder.moveToFirst()) {
                    folderId = folder.getLong(0);
                }
            } finally {
                folder.close();
            }
        }
        operations = new SyncProviderHelper.OperationBatch(notesUri);
    }

    /**
     * Looks up or makes the notes account row of the mail account (its address as the account name),
     * which the note editor reads; the ActiveSync folder sync makes it with the account's notes folder.
     */
    public static void createAccount(ContentResolver contentResolver, EmailAccount emailAccount) {
        String accountName = emailAccount.emailAddress;
        // The notes account row is looked up or made by one sync at a time.
        synchronized ("NOTES_SYNC_ADAPTER") {
            // Looked up by account name, and a row is inserted only when none comes back; a null
            // cursor inserts nothing.
            Cursor c = contentResolver.query(SyncProviderHelper.accountUriByName(NotesContract.Accounts.CONTENT_URI,
                    accountName), new String[] {"_id"}, null, null, null);
            if (c != null) {
                try {
                    if (!c.moveToFirst()) {
                        // Under the mail account's id as well, which its folders carry
                        ContentValues values = new ContentValues();
                        values.put("_id", emailAccount.id);
                        values.put("accountName", accountName);
                        values.put("accountType", "com.zalrenex.maas360.exchange");
                        values.put("displayName", accountName);
                        contentResolver.insert(SyncProviderHelper.accountUriByName(
                                NotesContract.Accounts.CONTENT_URI, accountName), values);
                    }
                } finally {
                    c.close();
                }
            }
        }
    }

    @Override
    public void applyChange(Change ch) throws Exception {
        // Changes other than item changes are only logged and skipped.
        if (!(ch instanceof ItemChange)) {
            FileLogger.logWarning(TAG, "Change received is not an item change");
            return;
        }
        String serverId = ch.getId().getUniqueId();
        switch (ch.getChangeType()) {
            case Create:
            case Update:
                // Create and Update take the same path because saveNote itself picks insert or
                // update by server id, so an Update for a note not yet stored locally inserts it.
                saveNote((Item) ch.getServiceObject());
                break;
            case Delete:
                // Ignored when no local note has this server id.
                deleteNote(serverId);
                break;
            default:
                FileLogger.logWarning(TAG, "The change with type=" + ch.getChangeType() + " cannot be processed by NotesSync");
        }
    }

    /**
     * Sends the notes changed on the device: new ones are made in the folder, changed ones
     * overwrite the server's, deleted ones are removed there.
     */
    @Override
    public boolean sync(ExchangeService service) throws Exception {
        // The device's change log for this account and mailbox, ordered by _id so changes go out
        // in the order they were logged.
        Cursor local = contentResolver.query(SyncProviderHelper.mailboxUri(NotesContract.CONTENT_URI.buildUpon()
                .appendPath("syncItems").build(), accountId, mailbox.id), null, null, null, "_id");
        if (local == null) {
            return false;
        }
        try {
            while (local.moveToNext()) {
                boolean delete = local.getLong(local.getColumnIndex("isDeleted")) > 0;
                long noteId = local.getLong(local.getColumnIndex("itemId"));
                String syncServerId = local.getString(local.getColumnIndex("syncId"));
                ContentValues done = new ContentValues();
                done.put("_id", local.getLong(local.getColumnIndex("_id")));
                done.put("touchCount", local.getLong(local.getColumnIndex("touchCount")));
                // The row is recorded before it is handled, so rows skipped below are still
                // cleared at cleanup. Only a failed bind takes it back out, leaving the change for
                // the next sync.
                pendingDeletes.add(done);
                // A note deleted before it ever reached the server needs no server call.
                if (delete && TextUtils.isEmpty(syncServerId)) {
                    continue;
                }
                ContentValues values = null;
                if (!delete) {
                    // A note that is gone locally but not flagged deleted is skipped.
                    values = readNote(noteId);
                    if (values == null) {
                        continue;
                    }
                }
                Item note;
                // No server id yet, so the note is new: a fresh EmailMessage tagged with the
                // sticky note class becomes the server item.
                if (syncServerId == null) {
                    note = new EmailMessage(service);
                    note.setItemClass(NOTE_CLASS);
                } else {
                    try {
                        // Loads the existing server item with the fields from getPropertySet.
                        note = Item.bind(service, new ItemId(syncServerId), getPropertySet());
                    } catch (Exception e) {
                        FileLogger.logError(TAG, e, "Cannot bind to existing note for serverId ", syncServerId);
                        // The log row is kept, so this change is tried again on the next sync.
                        pendingDeletes.remove(done);
                        continue;
                    }
                    if (delete) {
                        FileLogger.logInfo(TAG, "Deleted note with serverId " + syncServerId);
                        // HardDelete removes the item outright instead of moving it to Deleted
                        // Items.
                        note.delete(DeleteMode.HardDelete);
                        continue;
                    }
                }
                // values is set here, since every delete path has already continued.
                note.setSubject(values.getAsString("subject"));
                note.setBody(new MessageBody(BodyType.Text, values.getAsString("body")));
                // True only for the EmailMessage made above. The server's new id is written back
                // to the local note so later edits bind to it instead of creating another item.
                if (note.isNew()) {
                    note.save(new FolderId(mailbox.serverId));
                    ContentValues cv = new ContentValues();
                    cv.put("syncServerId", note.getId().getUniqueId());
                    contentResolver.update(ContentUris.withAppendedId(notesUri, noteId), cv, null, null);
                } else {
                    // AlwaysOverwrite lets the device's subject and body replace the server's even
                    // if the server item changed since.
                    note.update(ConflictResolutionMode.AlwaysOverwrite);
                }
            }
        } finally {
            local.close();
        }
        return false;
    }

    /**
     * The columns of a note, or null when there is no such note.
     */
    public final ContentValues readNote(long noteId) {
        Cursor c = contentResolver.query(ContentUris.withAppendedId(NotesContract.Notes.CONTENT_URI, noteId), null,
                null, null, null);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            // Every column of the note is copied, so sync can read subject and body by name.
            DatabaseUtils.cursorRowToContentValues(c, values);
            return values;
        } finally {
            c.close();
        }
    }

    /**
     * The id of the note with the server id, or -1.
     */
    public final long findNote(String serverId) {
        // Matches on account and server id across all of the account's mailboxes; the first row
        // wins, and callers treat anything not above 0 as absent.
        Cursor c = contentResolver.query(NotesContract.Notes.CONTENT_URI, new String[] {"_id"},
                "accountId=? AND syncServerId=?", new String[] {Long.toString(accountId), serverId}, null);
        if (c == null) {
            return -1;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    public final void saveNote(Item item) throws Exception {
        String serverId = item.getId().getUniqueId();
        long existingId = findNote(serverId);
        FileLogger.logInfo(TAG, (existingId > 0 ? "[Sync / Receive] Changing note " : "[Sync / Receive] Adding note ")
                + serverId);
        // A missing body leaves both body and bodySnippet null.
        String body = item.getBody() == null ? null : MessageBody.getStringFromMessageBody(item.getBody());
        ContentValues values = new ContentValues();
        values.put("accountId", accountId);
        values.put("mailboxId", mailbox.id);
        values.put("syncServerId", serverId);
        values.put("subject", item.getSubject());
        values.put("body", body);
        values.put("bodyType", 1);
        values.put("bodySnippet", body == null ? null : SnippetBuilder.build(body));
        Date modified = item.getLastModifiedTime();
        // When the server gives no modified time, the column is left out, so an update keeps the
        // stored value.
        if (modified != null) {
            values.put("lastModifiedDate", modified.getTime());
        }
        values.put("messageClass", item.getItemClass());
        if (folderId > 0) {
            values.put("folderId", folderId);
        }
        // Queued only; the row changes when needsResync applies the batch.
        if (existingId > 0) {
            operations.add(new ProviderBatch.BatchEntry(ContentProviderOperation.newUpdate(
                    ContentUris.withAppendedId(notesUri, existingId)).withValues(values)));
        } else {
            operations.add(new ProviderBatch.BatchEntry(ContentProviderOperation.newInsert(notesUri).withValues(values)));
        }
    }

    public final void deleteNote(String serverId) {
        long existingId = findNote(serverId);
        if (existingId > 0) {
            FileLogger.logInfo(TAG, "[Sync / Receive] Deleting note " + serverId);
            // Queued in the same batch as saves, so it is applied with them.
            operations.addDelete(existingId);
        }
    }

    @Override
    public void cleanup() {
        // Each log row is deleted only if its _id and touchCount still match. A row whose
        // touchCount changed while the sync ran stays for the next sync.
        for (ContentValues vals : pendingDeletes) {
            contentResolver.delete(NotesContract.CONTENT_URI.buildUpon().appendPath("syncItems").build(),
                    "_id=? AND touchCount=?", new String[] {vals.getAsString("_id"), vals.getAsString("touchCount")});
        }
    }

    @Override
    public Intent getSyncDoneIntent() {
        Intent intent = new Intent("com.zalrenex.maas360.exchange.NOTES_SYNC_DONE");
        // setPackage limits delivery of the broadcast to this app's own components.
        intent.setPackage(context.getPackageName());
        return intent;
    }

    @Override
    public Intent getSyncInProgressIntent() {
        Intent intent = new Intent("com.zalrenex.maas360.exchange.NOTES_SYNC_IN_PROGRESS");
        intent.setPackage(context.getPackageName());
        return intent;
    }

    @Override
    public Intent getSyncStartedIntent() {
        Intent intent = new Intent("com.zalrenex.maas360.exchange.NOTES_SYNC_STARTED");
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * The server no longer knows the folder's state: its local notes go, the next sync brings them back.
     */
    @Override
    public void resetSyncState() {
        // Every note under this account and mailbox is removed before the parent resets the stored
        // state.
        contentResolver.delete(notesUri, null, null);
        super.resetSyncState();
    }

    /**
     * Applies the notes the server sent together; the sync key moves on only after they are stored.
     */
    @Override
    public boolean needsResync(String syncKey) throws IOException {
        try {
            // A failed apply becomes an IOException thrown before setSyncKey, so the key stays put
            // and the server sends the same changes again.
            applyBatch(NotesContract.CONTENT_URI.getAuthority(), operations);
        } catch (RemoteException | android.content.OperationApplicationException e) {
            throw new IOException("Remote exception caught; will retry");
        }
        // A fresh batch, so operations already applied are not applied twice.
        operations = new SyncProviderHelper.OperationBatch(notesUri);
        setSyncKey(syncKey);
        return false;
    }

    @Override
    public PropertySet getPropertySet() {
        // Exactly the fields saveNote reads. A text body is requested so notes are stored as plain
        // text.
        PropertySet properties = new PropertySet(BasePropertySet.IdOnly, ItemSchema.Subject, ItemSchema.Body,
                ItemSchema.ItemClass, ItemSchema.LastModifiedTime);
        properties.setRequestedBodyType(BodyType.Text);
        return properties;
    }
}
