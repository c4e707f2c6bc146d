/*
 * Keeps the Exchange tasks in one mailbox folder in step with a local tasks content provider, in
 * both directions. The constructor finds or creates the local account row and builds the account-
 * and mailbox-scoped tasks URI that later inserts, updates and deletes go through. Server changes
 * come in through applyChange, which queues inserts, updates or deletes in a shared operation
 * batch; needsResync then adds the new sync key to that batch, applies it in one call and starts a
 * fresh batch. Local edits are read from a sync-items table in sync and pushed to the server, and
 * their rows are remembered so that cleanup can remove them afterwards.
 */
package unnamed;

import android.accounts.Account;
import android.content.OperationApplicationException;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.SyncStateContract;
import android.text.Html;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.Importance;
import microsoft.exchange.webservices.data.core.enumeration.property.Sensitivity;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.enumeration.service.TaskStatus;
import microsoft.exchange.webservices.data.core.enumeration.sync.ChangeType;
import microsoft.exchange.webservices.data.core.exception.misc.ArgumentOutOfRangeException;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceObjectPropertyException;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceValidationException;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceVersionException;
import microsoft.exchange.webservices.data.core.service.item.Task;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.core.service.schema.TaskSchema;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.sync.Change;
import microsoft.exchange.webservices.data.sync.ItemChange;

/**
 * Syncs Exchange tasks with the local tasks provider.
 *
 */
public class TaskSyncAdapter extends ExchangeSyncSource {

    public static final String TAG = "Yy";
    /**
     * Stays -1 when the account query yields no cursor; in that case the constructor returns
     * before tasksUri and operations are assigned.
     */
    public long accountId = -1;

    /**
     * One entry per sync-items row visited in sync, holding its _id and touchCount. It is added
     * before any skip, so rows that are dropped or fail to bind are still queued for cleanup.
     */
    public ArrayList<ContentValues> pendingDeletes = new ArrayList<ContentValues>();
    /**
     * Field initialisers run after the superclass constructor, so this reads emailAccount as that
     * constructor left it.
     */
    public String accountName = emailAccount.emailAddress;
    public Uri tasksUri;
    /**
     * Provider operations queued by saveTask, deleteTask and needsResync. After each successful
     * apply it is replaced by an empty batch.
     */
    public SyncProviderHelper.OperationBatch operations;

    public TaskSyncAdapter(EwsSyncService syncService) {
        super(syncService);

        // String literals are interned, so every instance locks the same object. This serialises
        // the find-or-create step, so two adapters starting together cannot both miss the row and
        // both create an account.
        synchronized ("TASKS_SYNC_ADAPTER") {
            Cursor c = contentResolver.query(
                    SyncProviderHelper.accountUriByName(TasksContract.TaskAccounts.CONTENT_URI, accountName),
                    new String[] {
                        "_id"
                    },
                    null, null, null);
            if (c == null) {
                return;
            }
            try {
                // The _id of the first matching account row is used; a new account is created only
                // when no row matches.
                if (c.moveToFirst()) {
                    accountId = c.getLong(0);
                } else {
                    accountId = SyncProviderHelper.createAccount(context, emailAccount, mailbox);
                }

                // Every task row this adapter writes is addressed through this URI, which is
                // scoped to both the account and the mailbox.
                tasksUri =
                        SyncProviderHelper.mailboxUri(TasksContract.Tasks.CONTENT_URI, accountId,
                                mailbox.id);
            } finally {
                c.close();
            }
        }

        operations = new SyncProviderHelper.OperationBatch(tasksUri);
    }

    @Override
    public void applyChange(Change ch) throws Exception {
        if (ch == null) {
            FileLogger.logWarning(TAG, "Null change received");
            return;
        }
        // getId() is read before the type checks, so it runs for every non-null change.
        String serverId = ch.getId().getUniqueId();
        if (ch instanceof ItemChange == false) {
            FileLogger.logWarning(TAG, "Change received is not an item change");
            return;
        }
        // A delete carries no service object. The Task type check therefore applies only to
        // creates and updates that have an object.
        if (ch.getChangeType() != ChangeType.Delete && ch.getServiceObject() != null
                && ((ch.getServiceObject() instanceof Task) == false)) {
            FileLogger.logWarning(TAG, "Change received is not a note change");
            return;
        }

        final ChangeType changeType = ch.getChangeType();

        switch (changeType) {
            case Create:
            case Update:
                // Create and Update both go to saveTask, which chooses between insert and update
                // by looking up the server id locally.
                saveTask(operations, (Task) ch.getServiceObject());
                break;
            case Delete:
                deleteTask(operations, serverId);
                break;
            default:
                FileLogger.logWarning(
                        TAG,
                        "The change with type=" + changeType + " cannot be processed by TasksSync");
                break;
        }
    }

    @Override
    public boolean sync(ExchangeService service) throws Exception {
        // Reads every pending local edit for this account and mailbox, ordered by _id, so changes
        // replay in the order they were recorded.
        Cursor local =
                contentResolver
                        .query(SyncProviderHelper.mailboxUri(TasksContract.SyncItems.CONTENT_URI, accountId,
                                mailbox.id), null,
                                null, null, "_id");
        if (local == null) {
            return false;
        }
        try {
            while (local.moveToNext()) {
                // A positive isDeleted marks a local deletion. itemId is the local task row, and
                // syncId is the server id, which is empty for a task that was never uploaded.
                boolean delete = local.getLong(local.getColumnIndex("isDeleted")) > 0;
                long taskId = local.getLong(local.getColumnIndex("itemId"));
                String syncServerId =
                        local.getString(local.getColumnIndex("syncId"));

                ContentValues update = new ContentValues();
                update.put("_id", local.getLong(local.getColumnIndex("_id")));
                update.put("touchCount",
                        local.getLong(local.getColumnIndex("touchCount")));
                pendingDeletes.add(update);

                // A task deleted before it ever reached the server has nothing to remove remotely.
                // Its row is already queued, so cleanup still drops it.
                if (delete && TextUtils.isEmpty(syncServerId)) {
                    continue;
                }

                ContentValues values = null;
                if (!delete) {
                    values = SyncProviderHelper.readValuesById(contentResolver, taskId);
                    // A null result means the task row no longer exists locally. The sync-items
                    // row is skipped but stays queued for cleanup.
                    if (values == null) {
                        // The local task is gone; nothing to send.
                        continue;
                    }
                }

                FileLogger.logInfo(TAG, "Sending Tasks changes to the server");
                Task task;
                // With no server id, a new local Task object is built. It is saved into the
                // mailbox folder further down.
                if (syncServerId == null) {
                    task = new Task(service);
                    FileLogger.logInfo(TAG, "Creating new task");
                } else {
                    try {
                        // Binding fetches the current server item with the fields named in
                        // getPropertySet. If binding fails, the row is skipped but stays in
                        // pendingDeletes.
                        task = Task.bind(service, new ItemId(syncServerId), getPropertySet());
                        if (task == null) {
                            FileLogger.logError(TAG, "Cannot bind to existing task for serverId ",
                                    syncServerId);
                            continue;
                        }
                    } catch (Exception e) {
                        FileLogger.logError(TAG, e, "Cannot bind to existing task for serverId ",
                                syncServerId);
                        continue;
                    }

                    if (delete) {
                        FileLogger.logInfo(TAG, "Deleted task with serverId " + syncServerId);
                        // A hard delete removes the item outright on the server. The loop then
                        // moves to the next row.
                        task.delete(DeleteMode.HardDelete);
                        continue;
                    }
                }

                // Only rows with delete false reach this line, because deleted rows have already
                // continued. So values is non-null here.
                applyValuesToTask(task, values);

                // isNew holds only for the Task created above. After saving, its server id is
                // written back to the local task row, so the next edit binds to the item instead
                // of creating a second one.
                if (task.isNew()) {
                    task.save(new FolderId(mailbox.serverId));
                    ContentValues cv = new ContentValues();
                    cv.put("syncServerId", task.getId().getUniqueId());
                    contentResolver.update(ContentUris.withAppendedId(tasksUri, taskId), cv, null,
                            null);
                    FileLogger.logInfo(TAG,
                            "[Sync / Receive] New task was given serverId: "
                                    + task.getId().getUniqueId());
                } else {
                    // AlwaysOverwrite makes the local values replace any server-side edits made
                    // since the last sync.
                    task.update(ConflictResolutionMode.AlwaysOverwrite);
                }
            }
        } finally {
            if (local != null) {
                local.close();
            }
        }

        // Every path through sync returns false.
        return false;
    }

    /**
     * Turns one server task into provider columns and queues a single insert or update in the
     * given batch. Nothing is written until that batch is applied.
     */
    public final void saveTask(SyncProviderHelper.OperationBatch operations, Task t) throws Exception {
        String serverId = t.getId().getUniqueId();
        // A positive id means a local row already holds this server id, so the change becomes an
        // update of that row.
        long existingId = SyncProviderHelper.findIdByServerId(contentResolver, accountId, serverId);
        if (existingId > 0) {
            FileLogger.logInfo(TAG, "[Sync / Receive] Changing (add/delete) task " + serverId);
        } else {
            FileLogger.logInfo(TAG, "[Sync / Receive] Adding task " + serverId);
        }

        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
        cal.set(java.util.Calendar.MINUTE, 0);
        // today is the current date with hour and minute set to zero, in the default time zone.
        // Reminders due at or before it count as past.
        long today = cal.getTimeInMillis();

        ContentValues values = new ContentValues();
        values.put("accountId", accountId);
        values.put("mailboxId", mailbox.id);
        values.put("source_id", mailbox.serverId);
        values.put("syncServerId", serverId);

        // For an existing row, each field is first set to null and later overwritten when the
        // server supplies it. A field the server no longer has, such as a removed recurrence, is
        // then cleared by the update instead of keeping its old value.
        if (existingId > 0) {
            // Null out values that will be set below.
            values.putNull("subject");
            values.putNull("body");
            values.putNull("bodyType");
            values.putNull("bodySnippet");
            values.putNull("startDate");
            values.putNull("dueDate");
            values.putNull("completedDate");
            values.putNull("isComplete");
            values.putNull("importance");
            values.putNull("sensitivity");
            values.putNull("recurrenceType");
            values.putNull("rrule");
            values.putNull("recurrenceType");
            values.putNull("recurrenceStart");
            values.putNull("recurrenceUntil");
            values.putNull("recurrenceOcurrences");
            values.putNull("recurrenceInterval");
            values.putNull("recurrenceDayOfWeek");
            values.putNull("recurrenceDayOfMonth");
            values.putNull("recurrenceWeekOfMonth");
            values.putNull("recurrenceMonthOfYear");
            values.putNull("recurrenceRegenerate");
            values.putNull("recurrenceDeadOccur");
        }

        values.put("subject", t.getSubject());
        putBody(t, values);

        // -1 marks an absent date. Only non-negative dates are written below, so for an update a
        // missing date keeps the null put above.
        long startDate = t.getStartDate() != null ? t.getStartDate().getTime() : -1;
        long dueDate = t.getDueDate() != null ? t.getDueDate().getTime() : -1;
        long completedDate = t.getCompleteDate() != null ? t.getCompleteDate().getTime() : -1;
        Boolean isComplete = t.getIsComplete();

        putImportance(t, values);
        putSensitivity(t, values);

        long reminderDate = -1;
        try {
            // Reading the reminder date may throw; -1 then stands for no reminder date.
            reminderDate = t.getReminderDueBy() != null ? t.getReminderDueBy().getTime() : -1;
        } catch (Exception e) {
            // keep -1 when the reminder date cannot be read
        }
        boolean isReminderSet = t.getIsReminderSet();

        putRecurrence(t, values);

        // Sync fields
        values.put("isComplete", isComplete != null && isComplete ? 1L : 0L);

        // -1 is stored as it is when no reminder date was read.
        values.put("reminderAt", reminderDate);
        values.put("reminderSet", isReminderSet ? 1L : 0L);

        // Set the alarm state
        if (!isReminderSet || reminderDate <= today) {
            // If a reminder is not set or its time is in the past, then always
            // mark this reminder as off
            values.put("alarmState", 3);
        } else {
            // Example: with the reminder set and due at nine tomorrow, reminderDate is greater
            // than today and alarmState is 0. A reminder due yesterday, or reminderSet false,
            // gives 3.
            values.put("alarmState", 0);
        }
        // alarmTime is cleared on every save from the server.
        values.putNull("alarmTime");

        if (startDate >= 0) {
            values.put("startDate", startDate);
        }
        if (dueDate >= 0) {
            values.put("dueDate", dueDate);
        }
        // A completion date is kept only for a task that is complete. For an incomplete task the
        // column stays null (update) or absent (insert).
        if (isComplete != null && isComplete && completedDate >= 0) {
            values.put("completedDate", completedDate);
        }

        // Values that isSyncComplete rejects are not queued at all, so that server change writes
        // nothing.
        if (SyncProviderHelper.isSyncComplete(values)) {
            if (existingId > 0) {
                // The update targets the existing row by id under tasksUri, so the row keeps its
                // local id.
                operations.add(new ProviderBatch.BatchEntry(ContentProviderOperation.newUpdate(
                        ContentUris.withAppendedId(tasksUri, existingId)).withValues(values)));
            } else {
                operations.add(new ProviderBatch.BatchEntry(ContentProviderOperation.newInsert(tasksUri)
                        .withValues(values)));
            }
        }
    }

    public final void deleteTask(SyncProviderHelper.OperationBatch operations, String serverId) {
        // When no row has this server id, moveToFirst is false and nothing is queued.
        Cursor existing = SyncProviderHelper.queryByServerId(contentResolver, accountId, serverId);
        try {
            if (existing.moveToFirst()) {
                FileLogger.logInfo(TAG, "[Sync / Receive] Deleting task " + serverId);
                // The delete is queued by local row id. It takes effect only when the batch is
                // applied.
                operations.addDelete(existing.getLong(0));
            }
        } finally {
            existing.close();
        }
    }

    /**
     * Reverses putImportance: "0" gives Low, "1" gives Normal and "2" gives High; null or any
     * other number gives Normal. A non-numeric string makes Integer.parseInt throw
     * NumberFormatException.
     */
    public final Importance parseImportance(String val) {
        if (val == null) {
            return Importance.Normal;
        }
        int intVal = Integer.parseInt(val);
        switch (intVal) {
            case 0:
                return Importance.Low;
            case 1:
                return Importance.Normal;
            case 2:
                return Importance.High;
            default:
                return Importance.Normal;
        }
    }

    /**
     * Reverses putSensitivity: "0" gives Normal, "1" Personal, "2" Private and "3" Confidential;
     * null or any other number gives Normal. Non-numeric input throws NumberFormatException.
     */
    public final Sensitivity parseSensitivity(String string) {
        if (string == null) {
            return Sensitivity.Normal;
        }
        int id = Integer.parseInt(string);
        switch (id) {
            case 0:
                return Sensitivity.Normal;
            case 1:
                return Sensitivity.Personal;
            case 2:
                return Sensitivity.Private;
            case 3:
                return Sensitivity.Confidential;
            default:
                return Sensitivity.Normal;
        }
    }

    /**
     * Text bodies are stored as they are, and HTML bodies are reduced to plain text through
     * Html.fromHtml. A missing body or any other body type stores an empty string, so the column
     * is never null after this call.
     */
    public final void putBody(Task task, ContentValues values) throws Exception {
        String bodyStr = "";
        MessageBody body = task.getBody();
        if (body != null) {
            if (body.getBodyType() == BodyType.Text) {
                bodyStr = MessageBody.getStringFromMessageBody(body);
            } else if (body.getBodyType() == BodyType.HTML) {
                bodyStr =
                        Html.fromHtml(MessageBody.getStringFromMessageBody(body)).toString();
            }
        }
        values.put("body", bodyStr);
    }

    /**
     * High maps to 2, Low to 0 and every other importance to 1. These are the codes
     * parseImportance reads back, so a round trip keeps the value.
     */
    public final void putImportance(Task task, ContentValues values) throws Exception {
        int priority = 1;
        switch (task.getImportance()) {
            case High:
                priority = 2;
                break;
            case Low:
                priority = 0;
                break;
            default:
        }
        values.put("importance", priority);
    }

    /**
     * With no recurrence, or when conversion yields null, the recurrence columns keep what
     * saveTask put earlier: null for an existing row, absent for a new one.
     */
    public final void putRecurrence(Task task, ContentValues values) throws Exception {
        if (task.getRecurrence() == null) {
            return;
        }
        CalendarEvents.RecurrenceRule recurrenceRule =
                CalendarEvents.toRecurrenceRule(null, task.getRecurrence());
        if (recurrenceRule == null) {
            return;
        }

        values.put("rrule", recurrenceRule.rrule);
        values.put("recurrenceType",
                recurrenceTypeToString(recurrenceRule.type));

        // -1 marks an unset start, end or count, and negative day, week or month fields are
        // skipped. Example: a weekly rule with no end has until -1, so recurrenceUntil stays null.
        if (recurrenceRule.start != -1) {
            values.put("recurrenceStart", recurrenceRule.start);
        }

        if (recurrenceRule.until != -1) {
            values.put("recurrenceUntil", recurrenceRule.until);
        }

        if (recurrenceRule.occurrences != -1) {
            values.put("recurrenceOcurrences", recurrenceRule.occurrences);
        }

        // The interval is always written once a rule exists. Unlike the fields around it, it has
        // no sentinel check.
        values.put("recurrenceInterval", recurrenceRule.interval);

        if (recurrenceRule.dayOfWeek >= 0) {
            values.put("recurrenceDayOfWeek", recurrenceRule.dayOfWeek);
        }

        if (recurrenceRule.dayOfMonth >= 0) {
            values.put("recurrenceDayOfMonth", recurrenceRule.dayOfMonth);
        }

        if (recurrenceRule.weekOfMonth >= 0) {
            values.put("recurrenceWeekOfMonth", recurrenceRule.weekOfMonth);
        }

        if (recurrenceRule.monthOfYear >= 0) {
            values.put("recurrenceMonthOfYear", recurrenceRule.monthOfYear);
        }

        // Stored as the string "1" or "0". applyValuesToTask reads it back with getAsInteger,
        // which parses the string.
        values.put("recurrenceRegenerate",
                recurrenceRule.regenerate ? "1" : "0");
    }

    /**
     * Normal maps to 0, Personal to 1, Private to 2 and Confidential to 3. This matches the codes
     * parseSensitivity expects.
     */
    public final void putSensitivity(Task task, ContentValues values) throws Exception {
        int priority = 0;
        switch (task.getSensitivity()) {
            case Personal:
                priority = 1;
                break;
            case Private:
                priority = 2;
                break;
            case Confidential:
                priority = 3;
                break;
            default:
        }
        values.put("sensitivity", priority);
    }

    /**
     * Both yearly kinds map to "5", so this column does not tell them apart. Any type not listed
     * returns null.
     */
    public final String recurrenceTypeToString(CalendarEvents.RecurrenceType recurrenceType) {
        switch (recurrenceType) {
            case DAILY:
                return String.valueOf(0);
            case WEEKLY:
                return String.valueOf(1);
            case MONTHLY:
                return String.valueOf(2);
            case RELATIVE_MONTHLY:
                return String.valueOf(3);
            case YEARLY:
            case RELATIVE_YEARLY:
                return String.valueOf(5);
        }
        return null;
    }

    /**
     * Copies a local task row onto a server Task. A date that is missing or not positive is
     * cleared to null on the server. Status is set only to Completed or NotStarted.
     */
    public final void applyValuesToTask(Task task, ContentValues values)
            throws Exception {
        // The body is always sent as plain text, matching the text form putBody stores locally.
        task.setBody(new MessageBody(BodyType.Text, values.getAsString("body")));
        task.setSubject(values.getAsString("subject"));

        Integer isComplete = values.getAsInteger("isComplete");
        if (isComplete != null && isComplete.intValue() > 0) {
            task.setStatus(TaskStatus.Completed);
        } else {
            task.setStatus(TaskStatus.NotStarted);
        }

        // getAsString turns a stored number into its decimal string, which the parse helpers then
        // read back as an int.
        task.setImportance(parseImportance(values.getAsString("importance")));
        task.setSensitivity(parseSensitivity(values.getAsString("sensitivity")));

        Long startDate = values.getAsLong("startDate");
        if (startDate != null && startDate > 0) {
            task.setStartDate(new Date(startDate));
        } else {
            task.setStartDate(null);
        }

        Long dueDate = values.getAsLong("dueDate");
        if (dueDate != null && dueDate > 0) {
            task.setDueDate(new Date(dueDate));
        } else {
            task.setDueDate(null);
        }

        Long completedDate = values.getAsLong("completedDate");
        if (completedDate != null && completedDate > 0) {
            task.setCompleteDate(new Date(completedDate));
        } else {
            task.setCompleteDate(null);
        }

        // ReminderDueBy can't be deleted: without a reminder only IsReminderSet (below) turns it off.
        Long reminderAt = values.getAsLong("reminderAt");
        // A reminder time that is missing or not positive leaves the server's ReminderDueBy
        // unchanged.
        if (reminderAt != null && reminderAt > 0) {
            task.setReminderDueBy(new Date(reminderAt));
        }

        Integer reminderSet = values.getAsInteger("reminderSet");
        if (reminderSet != null && reminderSet > 0) {
            task.setIsReminderSet(Boolean.TRUE);
        } else {
            task.setIsReminderSet(Boolean.FALSE);
        }

        Integer recurrenceRegenerateInt =
                values.getAsInteger("recurrenceRegenerate");
        String rule = values.getAsString("rrule");
        // Recurrence is sent only when there is both an rrule and a positive start date. Otherwise
        // the server task's recurrence is removed.
        if (rule != null && startDate != null && startDate > 0) {
            boolean recurrenceRegenerate = recurrenceRegenerateInt != null &&
                    recurrenceRegenerateInt > 0;
            task.setRecurrence(CalendarEvents.toRecurrence(rule, startDate,
                    recurrenceRegenerate));
        } else {
            task.setRecurrence(null);
        }
    }

    @Override
    public void cleanup() {
        // Each sync-items row is deleted only if its touchCount still equals the value read in
        // sync. A row edited again during the sync has a different count, survives, and is sent
        // next time.
        for (ContentValues vals : pendingDeletes) {
            contentResolver.delete(TasksContract.SyncItems.CONTENT_URI,
                    "_id=? AND touchCount=?",
                    new String[] {
                            vals.getAsString("_id"),
                            vals.getAsString("touchCount")
                    });
        }
    }

    @Override
    public Intent getSyncDoneIntent() {
        // setPackage limits delivery to receivers inside this app's own package.
        Intent syncDone = new Intent("com.zalrenex.maas360.exchange.TASKS_SYNC_DONE");
        syncDone.setPackage(context.getPackageName());
        return syncDone;
    }

    @Override
    public Intent getSyncInProgressIntent() {
        Intent inProgr = new Intent("com.zalrenex.maas360.exchange.TASKS_SYNC_IN_PROGRESS");
        inProgr.setPackage(context.getPackageName());
        return inProgr;
    }

    @Override
    public Intent getSyncStartedIntent() {
        Intent syncStart = new Intent("com.zalrenex.maas360.exchange.TASKS_SYNC_STARTED");
        syncStart.setPackage(context.getPackageName());
        return syncStart;
    }

    @Override
    public void resetSyncState() {
        // Resets the stored sync key for this mailbox through SyncProviderHelper, using tasksUri
        // and the current key.
        SyncProviderHelper.resetSyncKey(context, tasksUri, mailbox, getSyncKey());
    }

    @Override
    public boolean needsResync(String syncKey) throws IOException {
        // The new sync key goes into the same batch as the queued task changes, so applyBatch
        // commits the key and the changes together.
        operations.add(new ProviderBatch.BatchEntry(SyncStateContract.Helpers.newSetOperation(SyncProviderHelper
                .accountUri(TasksContract.SyncStateColumns.CONTENT_URI, accountName, "com.zalrenex.maas360.exchange"),
                new Account(accountName, "com.zalrenex.maas360.exchange"), syncKey.getBytes())));
        try {
            applyBatch("com.zalrenex.maas360.tasks", operations);
        } catch (RemoteException | OperationApplicationException e) {
            // On failure the batch is not replaced and setSyncKey is not reached, so the previous
            // key remains in effect.
            throw new IOException("Remote exception caught; will retry");
        }

        // A fresh batch keeps operations that were already applied from being applied a second
        // time.
        operations = new SyncProviderHelper.OperationBatch(tasksUri);
        setSyncKey(syncKey);

        return false;
    }

    @Override
    public PropertySet getPropertySet() {
        // IdOnly plus the listed fields is what applyValuesToTask and saveTask work with when a
        // task is bound or received.
        PropertySet properties =
                new PropertySet(BasePropertySet.IdOnly, ItemSchema.Body, ItemSchema.Subject,
                        TaskSchema.CompleteDate, TaskSchema.DueDate, TaskSchema.IsComplete,
                        TaskSchema.Recurrence, TaskSchema.StartDate, ItemSchema.Importance,
                        ItemSchema.Sensitivity, ItemSchema.IsReminderSet, ItemSchema.ReminderDueBy,
                        TaskSchema.Status);
        // The server is asked to return the body as plain text.
        properties.setRequestedBodyType(BodyType.Text);
        return properties;
    }
}
