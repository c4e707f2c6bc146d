/*
 * Synchronizes a mailbox's tasks in both directions as tagged elements written through a
 * WbxmlWriter and read by a parser. writeRequest reads pending sync-item rows, emits add, change
 * and delete elements for them and records each row's _id and touchCount in localChanges.
 * parseResponse hands the reply to the inner TasksParser, which turns server commands and replies
 * into provider operations queued in one batch. commit applies that batch together with the new
 * sync key, then deletes the recorded sync-item rows whose touchCount still matches. The
 * constructor must resolve taskId and tasksUri first, because every later step scopes its URIs to
 * them.
 */
package unnamed;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.SyncStateContract;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class TasksSyncAdapter extends SyncCommand
{
    public static final String TAG = "Gz0";
    /**
     * Row id of this account in the task accounts table. It is -1 until the constructor finds or
     * creates the row, and it stays -1 if the lookup returns no cursor.
     */
    public long taskId;
    /**
     * Holds _id and touchCount of every sync-item row writeRequest read, including rows it sent
     * nothing for. commit deletes those rows and cleanup empties the list.
     */
    public ArrayList<ContentValues> localChanges;
    /**
     * Taken from the account's email address. It is the name used for the task-account lookup and
     * also the account name of the sync-state row that commit writes.
     */
    public String accountType;
    /**
     * Tasks URI scoped to taskId and the mailbox id, and null if the account lookup returned no
     * cursor. The parser's batch, inserts and updates all target it.
     */
    public Uri tasksUri;

    /**
     * Resolves taskId and tasksUri before any request or parse can run, by looking up the task
     * account named by accountType and creating one when no row matches.
     */
    public TasksSyncAdapter(final ReaderOptions options) {
        super(options);
        this.taskId = -1L;
        this.localChanges = new ArrayList<ContentValues>();
        this.accountType = account.emailAddress;
        // Lock on a shared literal so that only one adapter looks up or creates the tasks account at a time
        synchronized ("TASKS_SYNC_ADAPTER") {
            final Cursor cursor = syncContext.contentResolver.query(SyncProviderHelper.accountUriByName(TasksContract.TaskAccounts.CONTENT_URI, this.accountType), new String[] { "_id" }, (String)null, (String[])null, (String)null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        this.taskId = cursor.getLong(0);
                    }
                    else {
                        // No matching row: the account is created here so both branches leave the
                        // adapter with an id.
                        this.taskId = SyncProviderHelper.createAccount(context, this.account, this.mailbox);
                    }
                    // Computed inside the try so it uses whichever id the branch above produced.
                    // The cursor is closed in finally on both paths.
                    this.tasksUri = SyncProviderHelper.mailboxUri(TasksContract.Tasks.CONTENT_URI, this.taskId, this.mailbox.id);
                }
                finally {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy; the parser's commit iterates it to decide which sync-item
     * rows to delete.
     */
    public static ArrayList getLocalChanges(final TasksSyncAdapter adapter) {
        return adapter.localChanges;
    }

    public static String getTag() {
        return TAG;
    }

    public static long getTaskId(final TasksSyncAdapter adapter) {
        return adapter.taskId;
    }
    
    /**
     * Writes one task's fields inside the element writeRequest opened. The body goes in its own
     * 1098 element with the text under 1099, the same tags readBody reads back. Numeric and date
     * fields are skipped when missing or negative, while reminderSet is written on every call.
     */
    public final void writeTask(final ContentValues values, final String itemId, final WbxmlWriter wbxmlWriter) throws IOException {
        wbxmlWriter.start(1098);
        wbxmlWriter.data(1094, "1");
        wbxmlWriter.writeField(values, "body", 1099);
        wbxmlWriter.end();
        wbxmlWriter.writeField(values, "subject", 608);
        this.writeLongValue(wbxmlWriter, "isComplete", 586, values);
        this.writeLongValue(wbxmlWriter, "importance", 590, values);
        this.writeLongValue(wbxmlWriter, "sensitivity", 605, values);
        // Each date is written twice, once in each format
        this.writeDateValue(wbxmlWriter, "startDate", 607, values, true);
        this.writeDateValue(wbxmlWriter, "startDate", 606, values, false);
        this.writeDateValue(wbxmlWriter, "dueDate", 589, values, true);
        this.writeDateValue(wbxmlWriter, "dueDate", 588, values, false);
        this.writeDateValue(wbxmlWriter, "completedDate", 587, values, false);
        this.writeDateValue(wbxmlWriter, "reminderAt", 604, values, false);
        wbxmlWriter.data(603, String.valueOf(values.getAsInteger("reminderSet")));
        // The recurrence group is written only when an rrule exists, but the rrule string itself
        // is not sent; only the recurrence columns are.
        if (values.getAsString("rrule") != null) {
            this.writeRecurrence(wbxmlWriter, values);
        }
    }
    
    /**
     * Writes the value as a decimal string under tag only when it is present and non-negative, so
     * -1 means unset. Importance 2 writes "2", 0 writes "0", and -1 or a missing key writes
     * nothing.
     */
    public final void writeLongValue(final WbxmlWriter wbxmlWriter, final String key, final int tag, final ContentValues contentValues) throws IOException {
        final Long asLong = contentValues.getAsLong(key);
        if (asLong != null && asLong >= 0L) {
            wbxmlWriter.data(tag, Long.toString(asLong));
        }
    }
    
    /**
     * Wraps the recurrence columns in a 591 element. Each field follows the skip rule of
     * writeLongValue or writeDateValue, so a recurrence with every field unset still writes the
     * open and close tags.
     */
    public final void writeRecurrence(final WbxmlWriter wbxmlWriter, final ContentValues contentValues) throws IOException {
        wbxmlWriter.start(591);
        this.writeLongValue(wbxmlWriter, "recurrenceType", 592, contentValues);
        this.writeDateValue(wbxmlWriter, "recurrenceStart", 593, contentValues, false);
        this.writeDateValue(wbxmlWriter, "recurrenceUntil", 594, contentValues, false);
        this.writeLongValue(wbxmlWriter, "recurrenceInterval", 596, contentValues);
        this.writeLongValue(wbxmlWriter, "recurrenceOcurrences", 595, contentValues);
        this.writeLongValue(wbxmlWriter, "recurrenceRegenerate", 601, contentValues);
        this.writeLongValue(wbxmlWriter, "recurrenceDeadOccur", 602, contentValues);
        this.writeLongValue(wbxmlWriter, "recurrenceDayOfWeek", 598, contentValues);
        this.writeLongValue(wbxmlWriter, "recurrenceDayOfMonth", 597, contentValues);
        this.writeLongValue(wbxmlWriter, "recurrenceWeekOfMonth", 599, contentValues);
        this.writeLongValue(wbxmlWriter, "recurrenceMonthOfYear", 600, contentValues);
        wbxmlWriter.end();
    }
    
    /**
     * Uses the same presence and sign rule as writeLongValue, but formats the millisecond value
     * with CalendarEvents.formatDate, where utc selects which of its two forms is produced.
     */
    public final void writeDateValue(final WbxmlWriter wbxmlWriter, final String key, final int tag, final ContentValues contentValues, final boolean utc) throws IOException {
        final Long asLong = contentValues.getAsLong(key);
        if (asLong != null && asLong >= 0L) {
            wbxmlWriter.data(tag, CalendarEvents.formatDate(asLong, utc));
        }
    }
    
    @Override
    public void adjustLookbackBeforeSync() {
    }
    
    @Override
    public Intent getSyncDoneIntent() {
        // Each of the three intents builds its action from a shared prefix plus a fixed suffix.
        // setPackage limits resolution to components in this app's own package.
        final Intent intent = new Intent("com.zalrenex.maas360.exchange." + "TASKS_SYNC_DONE");
        intent.setPackage(this.context.getPackageName());
        return intent;
    }
    
    @Override
    public Intent getSyncInProgressIntent() {
        final Intent intent = new Intent("com.zalrenex.maas360.exchange." + "TASKS_SYNC_IN_PROGRESS");
        intent.setPackage(this.context.getPackageName());
        return intent;
    }
    
    @Override
    public Intent getSyncStartedIntent() {
        final Intent intent = new Intent("com.zalrenex.maas360.exchange." + "TASKS_SYNC_STARTED");
        intent.setPackage(this.context.getPackageName());
        return intent;
    }
    
    @Override
    public void resetSyncState() {
        // Resets the stored sync key for this tasks URI and mailbox, passing the account-level key
        // from the sync context.
        SyncProviderHelper.resetSyncKey(this.context, this.tasksUri, this.mailbox, syncContext.getAccountSyncKey());
    }
    
    @Override
    public boolean isMoreFlagSet() {
        // Reports the inherited isMoreAvailable flag unchanged.
        return isMoreAvailable();
    }

    /**
     * The local changes the pass sent are no longer its to purge.
     */
    @Override
    public void cleanup() {
        // writeRequest only appends to this list, so without clearing it, rows from earlier passes
        // would be carried into the next commit's delete loop.
        this.localChanges.clear();
    }

    @Override
    public String getCommandName() {
        return "Tasks";
    }
    
    @Override
    public boolean parseResponse(final InputStream inputStream) throws IOException, ProtocolException {
        // A fresh parser is built per response, so each reply gets its own operation batch bound
        // to the current tasksUri.
        return new TasksParser(inputStream, this).parse();
    }
    
    @Override
    public boolean writeRequest(final WbxmlWriter wbxmlWriter) {
        // With a sync key of "0", no rows are read and no changes are written.
        if (this.getSyncKey().equals("0")) {
            return false;
        }
        final ContentResolver contentResolver = syncContext.contentResolver;
        try {
            // Rows are read in _id order, so changes are written in the order they were queued.
            final Cursor cursor = contentResolver.query(SyncProviderHelper.mailboxUri(TasksContract.SyncItems.CONTENT_URI, this.taskId, this.mailbox.id), (String[])null, (String)null, (String[])null, "_id");
            boolean first = true;
            try {
                while (cursor.moveToNext()) {
                    final boolean deleted = cursor.getLong(cursor.getColumnIndex("isDeleted")) > 0L;
                    final long itemId = cursor.getLong(cursor.getColumnIndex("itemId"));
                    final String syncId = cursor.getString(cursor.getColumnIndex("syncId"));
                    // Every row is recorded before deciding whether to send it. Rows that send
                    // nothing, such as a deleted row with no syncId or one whose task no longer
                    // reads back, are still purged by commit.
                    final ContentValues rowValues = new ContentValues();
                    rowValues.put("_id", cursor.getLong(cursor.getColumnIndex("_id")));
                    rowValues.put("touchCount", cursor.getLong(cursor.getColumnIndex("touchCount")));
                    this.localChanges.add(rowValues);
                    // A row deleted locally with an empty syncId sends nothing; every other row
                    // whose task reads back sends exactly one element.
                    if (!deleted || !TextUtils.isEmpty((CharSequence)syncId)) {
                        ContentValues values;
                        if (!deleted) {
                            values = SyncProviderHelper.readValuesById(contentResolver, itemId);
                            if (values == null) {
                                continue;
                            }
                        }
                        else {
                            values = null;
                        }
                        // The tag 22 wrapper is opened only before the first item actually sent
                        // and closed after the loop only if it was opened, so a pass with nothing
                        // to send writes no wrapper at all.
                        if (first) {
                            wbxmlWriter.start(22);
                            FileLogger.logInfo(TAG, "Sending Tasks changes to the server");
                            first = false;
                        }
                        // No syncId yet, so an add is sent keyed by the local itemId under tag 12.
                        // parseAddItem reads tag 12 back as the client id to find the row and
                        // store its server id.
                        if (syncId == null) {
                            wbxmlWriter.start(7).data(12, Long.toString(itemId));
                        }
                        else {
                            // The server knows this row and it is deleted, so a delete carrying
                            // only the syncId is written, with no task body.
                            if (deleted) {
                                wbxmlWriter.start(9).data(13, syncId).end();
                                continue;
                            }
                            wbxmlWriter.start(8).data(13, syncId);
                        }
                        // Tag 29 wraps the task fields; the two end calls close it and then the
                        // enclosing add or change element.
                        wbxmlWriter.start(29);
                        this.writeTask(values, Long.toString(itemId), wbxmlWriter);
                        wbxmlWriter.end().end();
                    }
                }
                if (!first) {
                    wbxmlWriter.end();
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        catch (Exception ex) {
            // Any failure is logged and swallowed. The method returns false on every path,
            // including after changes were written.
            FileLogger.logError(TAG, ex, "Error in sendLocalChanges.");
        }
        return false;
    }
    
    @Override
    public void writeCommandBody(final Double version, final WbxmlWriter wbxmlWriter, final boolean omitOptions) throws IOException {
        // When options are not omitted, writes the sync options with a null second argument and
        // "25"; otherwise nothing is written here.
        if (!omitOptions) {
            this.writeSyncOptions(version, null, wbxmlWriter, "25");
        }
    }
    
    /**
     * An inner class, so it reads the adapter's tasksUri, taskId and localChanges directly. Each
     * loop below reads child tags of the element passed to nextTag, stops when nextTag returns 3,
     * and skips tags it does not handle with skipTag.
     */
    public class TasksParser extends ParserBase
    {
        /**
         * Provider operations from every parse method are queued here and applied in a single
         * applyBatch by commit. Before then, the provider is only queried, for lookups.
         */
        public SyncProviderHelper.OperationBatch operations;
        
        public TasksParser(final InputStream inputStream, final TasksSyncAdapter tasksSyncAdapter) throws IOException {
            super(inputStream, tasksSyncAdapter);
            this.operations = new SyncProviderHelper.OperationBatch(TasksSyncAdapter.this.tasksUri);
            this.setName("TasksParser");
        }
        
        /**
         * Returns the last 1099 value inside the 1098 element with CRLF turned into LF, so
         * "a\r\nb" becomes "a\nb". A missing body yields "" rather than null, which sets the
         * column to an empty string.
         */
        private String readBody() throws IOException {
            String body = null;
            while (this.nextTag(1098) != 3) {
                if (this.tag == 1099) {
                    body = this.getValue();
                }
                else {
                    this.skipTag();
                }
            }
            if (body == null) {
                return "";
            }
            return body.replace("\r\n", "\n");
        }
        
        @Override
        public void responsesParser() throws IOException {
            // Here tag 7 holds the reply to an add writeRequest sent and tag 8 the reply to a
            // change. The same numbers under tag 22 are server commands, handled in
            // commandsParser.
            while (this.nextTag(6) != 3) {
                if (this.tag == 7) {
                    this.parseAddItem();
                }
                else if (this.tag == 8) {
                    this.parseChangeResponse();
                }
                else {
                    this.skipTag();
                }
            }
        }
        
        /**
         * Each 29 element uses the latest server id (tag 13) seen before it in the same add, so a
         * 29 that comes before any 13 builds an operation with a null server id.
         */
        public void parseAddCommands(final SyncProviderHelper.OperationBatch operationBatch) throws IOException {
            String text = null;
            while (this.nextTag(7) != 3) {
                final int currentTag = this.tag;
                if (currentTag != 29) {
                    if (currentTag != 13) {
                        this.skipTag();
                    }
                    else {
                        text = this.getValue();
                    }
                }
                else {
                    this.buildTaskOperation(operationBatch, text, false);
                }
            }
        }
        
        /**
         * Pairs the local row named by the client id with the server id returned for it. The
         * update is only queued and takes effect in commit.
         */
        public void parseAddItem() throws IOException {
            final ContentValues contentValues = new ContentValues();
            String clientId = null;
            int status = -1;
            String serverId = null;
            while (this.nextTag(7) != 3) {
                switch (this.tag) {
                    case 12: {
                        clientId = this.getValue();
                        continue;
                    }
                    case 13: {
                        serverId = this.getValue();
                        continue;
                    }
                    case 14: {
                        status = this.readInt();
                        if (status != 1) {
                            FileLogger.logWarning(TasksSyncAdapter.getTag(), "[Sync / Receive] Attempt to add task failed with status: " + status);
                        }
                        continue;
                    }
                    default: {
                        this.skipTag();
                        continue;
                    }
                }
            }
            // Without a client id the local row cannot be found, so the reply is dropped.
            if (clientId == null) {
                return;
            }
            if (serverId == null) {
                // A missing server id is stored as "FAIL:" plus the status: status 6 gives
                // "FAIL:6", and no status tag gives "FAIL:-1".
                serverId = "FAIL:" + status;
            }
            final Cursor cursor = SyncProviderHelper.queryById(contentResolver, clientId);
            try {
                // With no local row for that id nothing is queued. The cursor is closed in finally
                // either way.
                if (cursor.moveToFirst()) {
                    contentValues.put("syncServerId", serverId);
                    final long rowId = cursor.getLong(0);
                    this.operations.add(new ProviderBatch.BatchEntry(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(TasksSyncAdapter.this.tasksUri, rowId)).withValues(contentValues)));
                    FileLogger.logInfo(TasksSyncAdapter.getTag(), "New task " + clientId + " was given serverId: " + serverId);
                }
            }
            finally {
                cursor.close();
            }
        }
        
        /**
         * Builds one insert or update from a 29 element. For adds isChange is false, existingId
         * stays -1 and the result is always an insert. For changes, the local row is looked up by
         * server id and updated if found, otherwise inserted.
         */
        public void buildTaskOperation(final SyncProviderHelper.OperationBatch operationBatch, final String serverId, final boolean isChange) throws IOException {
            final Calendar calendar = Calendar.getInstance();
            // Seconds and milliseconds are kept, so at 14:37:25.500 the cut-off is 00:00:25.500
            // today.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            final long cutOff = calendar.getTimeInMillis();
            final ContentValues contentValues = new ContentValues();
            // These base columns tie every queued row to this account, mailbox and server id.
            contentValues.put("accountId", TasksSyncAdapter.getTaskId(TasksSyncAdapter.this));
            contentValues.put("mailboxId", this.mailbox.id);
            contentValues.put("source_id", this.mailbox.serverId);
            contentValues.put("syncServerId", serverId);
            // A change replaces the whole task. Every field is first set to null so that any field
            // the server leaves out is cleared, not kept from the old row.
            if (isChange) {
                contentValues.putNull("subject");
                contentValues.putNull("body");
                contentValues.putNull("bodyType");
                contentValues.putNull("bodySnippet");
                contentValues.putNull("startDate");
                contentValues.putNull("dueDate");
                contentValues.putNull("completedDate");
                contentValues.putNull("isComplete");
                contentValues.putNull("importance");
                contentValues.putNull("sensitivity");
                contentValues.putNull("recurrenceType");
                contentValues.putNull("rrule");
                contentValues.putNull("recurrenceType");
                contentValues.putNull("recurrenceStart");
                contentValues.putNull("recurrenceUntil");
                contentValues.putNull("recurrenceOcurrences");
                contentValues.putNull("recurrenceInterval");
                contentValues.putNull("recurrenceDayOfWeek");
                contentValues.putNull("recurrenceDayOfMonth");
                contentValues.putNull("recurrenceWeekOfMonth");
                contentValues.putNull("recurrenceMonthOfYear");
                contentValues.putNull("recurrenceRegenerate");
                contentValues.putNull("recurrenceDeadOccur");
            }
            // Dates and flags are gathered in locals, with -1 and false meaning absent, and
            // written after the loop because alarmState and completedDate depend on more than one
            // of them.
            long existingId = -1L;
            long reminderAt = -1L;
            long startDate = -1L;
            long dueDate = -1L;
            long completedDate = -1L;
            boolean complete = false;
            boolean reminderSet = false;
            while (this.nextTag(29) != 3) {
                switch (this.tag) {
                    default: {
                        this.skipTag();
                        continue;
                    }
                    case 586: {
                        complete = this.readInt() > 0;
                        continue;
                    }
                    case 590: {
                        contentValues.put("importance", this.readInt());
                        continue;
                    }
                    case 605: {
                        contentValues.put("sensitivity", this.readInt());
                        continue;
                    }
                    case 606: {
                        startDate = CollectionUtils.parseDateTime(this.getValue());
                        continue;
                    }
                    case 608: {
                        contentValues.put("subject", this.getValue());
                        continue;
                    }
                    case 588: {
                        dueDate = CollectionUtils.parseDateTime(this.getValue());
                        continue;
                    }
                    case 587: {
                        completedDate = CollectionUtils.parseDateTime(this.getValue());
                        continue;
                    }
                    case 603: {
                        reminderSet = this.readInt() > 0;
                        continue;
                    }
                    case 604: {
                        reminderAt = CollectionUtils.parseDateTime(this.getValue());
                        continue;
                    }
                    case 1098: {
                        contentValues.put("body", this.readBody());
                        continue;
                    }
                    case 591: {
                        this.parseRecurrence(contentValues);
                        continue;
                    }
                }
            }
            // isComplete and reminderSet are always written as 1 or 0, and reminderAt is written
            // even when absent, as -1.
            contentValues.put("isComplete", complete ? 1L : 0L);
            contentValues.put("reminderAt", reminderAt);
            contentValues.put("reminderSet", reminderSet ? 1L : 0L);
            // With the cut-off at 00:00:25.500, a reminder at 09:00 today gives alarmState 0 and
            // one yesterday gives 3. reminderSet with no reminder time (-1) also gives 3.
            if (!reminderSet || reminderAt <= cutOff) {
                contentValues.put("alarmState", 3);
            }
            else {
                contentValues.put("alarmState", 0);
            }
            contentValues.putNull("alarmTime");
            // Absent dates are left out, so for a change they stay null from the clearing above.
            // completedDate is kept only when the task is complete.
            if (startDate >= 0L) {
                contentValues.put("startDate", startDate);
            }
            if (dueDate >= 0L) {
                contentValues.put("dueDate", dueDate);
            }
            if (complete && completedDate >= 0L) {
                contentValues.put("completedDate", completedDate);
            }
            // When isSyncComplete rejects the values, nothing is queued and no log line is written
            // for this task.
            if (SyncProviderHelper.isSyncComplete(contentValues)) {
                if (isChange) {
                    // Finds the local row holding this server id within this account; a result of
                    // 0 or less means no match.
                    existingId = SyncProviderHelper.findIdByServerId(contentResolver, TasksSyncAdapter.getTaskId(TasksSyncAdapter.this), serverId);
                    if (existingId > 0L) {
                        FileLogger.logInfo(TasksSyncAdapter.getTag(), "[Sync / Receive] Changing (add/delete) task " + serverId);
                    }
                    else {
                        FileLogger.logInfo(TasksSyncAdapter.getTag(), "[Sync / Receive] Adding task " + serverId);
                    }
                }
                if (existingId > 0L) {
                    operationBatch.add(new ProviderBatch.BatchEntry(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(TasksSyncAdapter.this.tasksUri, existingId)).withValues(contentValues)));
                }
                else {
                    operationBatch.add(new ProviderBatch.BatchEntry(ContentProviderOperation.newInsert(TasksSyncAdapter.this.tasksUri).withValues(contentValues)));
                }
            }
        }
        
        /**
         * Mirrors parseAddCommands, but logs each change and builds with isChange true, so fields
         * missing from the change are cleared.
         */
        public void parseChangeCommands(final SyncProviderHelper.OperationBatch operationBatch) throws IOException {
            String text = null;
            while (this.nextTag(8) != 3) {
                final int currentTag = this.tag;
                if (currentTag != 29) {
                    if (currentTag != 13) {
                        this.skipTag();
                    }
                    else {
                        text = this.getValue();
                    }
                }
                else {
                    FileLogger.logInfo(TasksSyncAdapter.getTag(), "[Sync / Receive] Changing task " + text);
                    this.buildTaskOperation(operationBatch, text, true);
                }
            }
        }
        
        /**
         * Collects the server id (13) and status (14) of a change reply. It queues no operation,
         * and it logs the warning whenever both appear, whatever the status value.
         */
        public void parseChangeResponse() throws IOException {
            String serverId = null;
            String status = null;
            while (this.nextTag(8) != 3) {
                final int currentTag = this.tag;
                if (currentTag != 13) {
                    if (currentTag != 14) {
                        this.skipTag();
                    }
                    else {
                        status = this.getValue();
                    }
                }
                else {
                    serverId = this.getValue();
                }
            }
            if (serverId != null && status != null) {
                FileLogger.logWarning(TasksSyncAdapter.getTag(), "[Sync / Receive] Changed task " + serverId + " failed with status: " + status);
            }
        }
        
        /**
         * Each 13 value is looked up among this account's rows by server id. A match queues a
         * delete of that row id, and an unknown id is skipped. The continue inside try still runs
         * finally, so the cursor is closed on both paths.
         */
        public void parseDeleteCommands(final SyncProviderHelper.OperationBatch operationBatch) throws IOException {
            while (this.nextTag(9) != 3) {
                if (this.tag == 13) {
                    final String text = this.getValue();
                    final Cursor cursor = SyncProviderHelper.queryByServerId(contentResolver, TasksSyncAdapter.getTaskId(TasksSyncAdapter.this), text);
                    try {
                        if (!cursor.moveToFirst()) {
                            continue;
                        }
                        FileLogger.logInfo(TasksSyncAdapter.getTag(), "[Sync / Receive] Deleting task " + text);
                        operationBatch.addDelete(cursor.getLong(0));
                    }
                    finally {
                        cursor.close();
                    }
                }
                else {
                    this.skipTag();
                }
            }
        }
        
        /**
         * Reads a 591 element into locals, with interval defaulting to 1, regenerate and deadOccur
         * to 0, and the rest to -1 or null. Columns are stored only when CalendarEvents.buildRrule
         * returns a rule.
         */
        public void parseRecurrence(final ContentValues contentValues) throws IOException {
            int interval = 1;
            int regenerate = 0;
            int occurrences = -1;
            int type = -1;
            int recurrenceOption = -1;
            int dayOfWeek = -1;
            int dayOfMonth = -1;
            int weekOfMonth = -1;
            int monthOfYear = -1;
            String start = null;
            String until = null;
            int deadOccur = 0;
            while (this.nextTag(591) != 3) {
                final int currentTag = this.tag;
                // Tag 614 is read outside the switch; its value only feeds buildRrule and is not
                // stored.
                if (currentTag != 614) {
                    switch (currentTag) {
                        case 592: {
                            type = this.readInt();
                            continue;
                        }
                        case 593: {
                            start = this.getValue();
                            continue;
                        }
                        case 594: {
                            until = this.getValue();
                            continue;
                        }
                        case 595: {
                            occurrences = this.readInt();
                            continue;
                        }
                        case 596: {
                            interval = this.readInt();
                            continue;
                        }
                        case 597: {
                            dayOfMonth = this.readInt();
                            continue;
                        }
                        case 598: {
                            dayOfWeek = this.readInt();
                            continue;
                        }
                        case 599: {
                            weekOfMonth = this.readInt();
                            continue;
                        }
                        case 600: {
                            monthOfYear = this.readInt();
                            continue;
                        }
                        case 601: {
                            regenerate = this.readInt();
                            continue;
                        }
                        case 602: {
                            deadOccur = this.readInt();
                            continue;
                        }
                        default: {
                            this.skipTag();
                            continue;
                        }
                    }
                }
                else {
                    recurrenceOption = this.readInt();
                }
            }
            // Without a type or a non-empty start nothing is stored, and for a change the
            // recurrence columns then stay null from buildTaskOperation's clearing.
            if (type == -1 || TextUtils.isEmpty((CharSequence)start)) {
                return;
            }
            final String rrule = CalendarEvents.buildRrule(type, occurrences, interval, dayOfWeek, dayOfMonth, weekOfMonth, monthOfYear, until, recurrenceOption);
            if (rrule != null) {
                contentValues.put("rrule", rrule);
                contentValues.put("recurrenceType", type);
                contentValues.put("recurrenceStart", CollectionUtils.parseDateTime(start));
                if (until != null) {
                    contentValues.put("recurrenceUntil", CollectionUtils.parseDateTime(until));
                }
                // Optional parts are stored only when present: occurrences when not -1, and the
                // day, week and month fields when non-negative. A rule with no interval tag still
                // stores recurrenceInterval 1, while a missing dayOfMonth (-1) leaves that column
                // out.
                if (occurrences != -1) {
                    contentValues.put("recurrenceOcurrences", occurrences);
                }
                contentValues.put("recurrenceInterval", interval);
                if (dayOfWeek >= 0) {
                    contentValues.put("recurrenceDayOfWeek", dayOfWeek);
                }
                if (dayOfMonth >= 0) {
                    contentValues.put("recurrenceDayOfMonth", dayOfMonth);
                }
                if (weekOfMonth >= 0) {
                    contentValues.put("recurrenceWeekOfMonth", weekOfMonth);
                }
                if (monthOfYear >= 0) {
                    contentValues.put("recurrenceMonthOfYear", monthOfYear);
                }
                contentValues.put("recurrenceRegenerate", regenerate);
                contentValues.put("recurrenceDeadOccur", deadOccur);
            }
        }
        
        @Override
        public void commandsParser() throws IOException {
            // Tag 7 means adds, 9 or 33 deletes, and 8 changes. incrementCount runs once per such
            // element, not once per task inside it, and all three feed the same batch.
            while (this.nextTag(22) != 3) {
                final int currentTag = this.tag;
                if (currentTag == 7) {
                    this.parseAddCommands(this.operations);
                    TasksSyncAdapter.this.incrementCount();
                }
                else if (currentTag == 9 || currentTag == 33) {
                    this.parseDeleteCommands(this.operations);
                    TasksSyncAdapter.this.incrementCount();
                }
                else if (currentTag == 8) {
                    this.parseChangeCommands(this.operations);
                    TasksSyncAdapter.this.incrementCount();
                }
                else {
                    this.skipTag();
                }
            }
        }
        
        @Override
        public boolean commit() throws IOException {
            FileLogger.logInfo(TasksSyncAdapter.getTag(), this.mailbox.displayName + " SyncKey saved as: " + this.mailbox.syncKey);
            // The sync-state row is appended last, so the new sync key is saved in the same
            // applyBatch as the task operations queued before it. getBytes uses the platform
            // default charset.
            this.operations.add(new ProviderBatch.BatchEntry(SyncStateContract.Helpers.newSetOperation(SyncProviderHelper.accountUri(TasksContract.SyncStateColumns.CONTENT_URI, TasksSyncAdapter.this.accountType, "com.zalrenex.maas360.exchange"), new Account(TasksSyncAdapter.this.accountType, "com.zalrenex.maas360.exchange"), this.mailbox.syncKey.getBytes())));
            try {
                this.operations.results = TasksSyncAdapter.this.applyBatch("com.zalrenex.maas360.tasks", this.operations);
            }
            catch (RemoteException | OperationApplicationException ex) {
                // Remote and apply failures surface as an IOException, and localChanges is left
                // untouched, so no sync-item rows are deleted.
                throw new IOException("Remote exception caught; will retry");
            }
            // Sent sync-item rows are deleted only after a non-null result. The delete matches
            // both _id and touchCount, so a row edited again after writeRequest read it (its
            // touchCount differs) survives for the next pass.
            if (this.operations.results != null) {
                final Iterator iterator = TasksSyncAdapter.getLocalChanges(TasksSyncAdapter.this).iterator();
                while (iterator.hasNext()) {
                    final ContentValues contentValues = (ContentValues)iterator.next();
                    contentResolver.delete(TasksContract.SyncItems.CONTENT_URI, "_id=? AND touchCount=?", new String[] { contentValues.getAsString("_id"), contentValues.getAsString("touchCount") });
                }
            }
            // Returns false on every path that does not throw.
            return false;
        }
    }
}
