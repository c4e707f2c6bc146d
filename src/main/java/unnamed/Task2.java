/*
 * Holds one task row and converts it in both directions: loadFromCursor fills the fields from
 * fixed cursor column positions, and toContentValues writes them back under named keys.
 * restoreTask loads a task by id through Account2.loadContentById, passing this class, the tasks
 * content URI and the tasks column list. Adding a field means updating the cursor index in
 * loadFromCursor and the key in toContentValues to match each other.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class Task2 extends Account2{
    public int id;
    public int accountId;
    public int mailboxId;
    /**
     * Returns whatever Account2.loadContentById returns for this id, typed as Task2.
     */
    public static Task2 restoreTask(Context context, long taskId) {
        return Account2.loadContentById(context, Task2.class, TasksContract.Tasks.CONTENT_URI, TasksContract.Tasks.COLUMNS, taskId);
    }
    @Override
    public void loadFromCursor(Cursor c) {
        // On a null or empty cursor every field keeps its current value. The cursor is never moved
        // here, so the caller must already have it on the row to read.
        if (c != null && c.getCount() > 0) {
            // Columns are read by position, so these indices must follow the order of the columns
            // in the cursor, not the order of the fields.
            this.id = c.getInt(0);
            this.accountId = c.getInt(1);
            this.mailboxId = c.getInt(2);

            this.subject = c.getString(12);
            this.dueDate = c.getLong(7);
            this.startDate = c.getLong(11);

            this.completedDate = c.getLong(6);
            this.bodySnippet = c.getString(4);
            this.body = c.getString(3);



            this.rrule = c.getString(10);
            // Any stored value other than 1, including 0 or 2, gives false.
            this.isComplete = c.getInt(9) == 1;



            this.bodyType = c.getInt(5);
            this.recurrenceType = c.getInt(13);
            this.recurrenceDayOfWeek = c.getInt(15);
            this.recurrenceMonthOfYear = c.getInt(17);
            this.recurrenceInterval = c.getInt(14);
            this.recurrenceDayOfMonth = c.getInt(16);
            this.recurrenceStart = c.getLong(18);
            this.reminderAt = c.getLong(19);
            // Uses the same rule: only 1 counts as set.
            this.reminderSet = c.getInt(20) == 1 ? true : false;
            this.importance = c.getInt(8);
            this.folderId = c.getInt(21);

        }
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues value = new ContentValues();
        // The row id is included, so the values identify the existing row.
        value.put("_id", this.id);
        value.put("accountId", this.accountId);
        value.put("mailboxId", this.mailboxId);

        value.put("body", this.body);
        value.put("bodySnippet", this.bodySnippet);


        value.put("startDate", this.startDate);

        value.put("dueDate", this.dueDate);
        value.put("completedDate", this.completedDate);
        value.put("importance", this.importance);


        // Stored as a Boolean, while reminderSet below is written as 1 or 0; loadFromCursor reads
        // both back as integers.
        value.put("isComplete", this.isComplete);

        value.put("rrule", this.rrule);
        value.put("bodyType", this.bodyType);
        value.put("subject", this.subject);

        value.put("recurrenceType", this.recurrenceType);
        value.put("recurrenceDayOfWeek", this.recurrenceDayOfWeek);
        value.put("recurrenceMonthOfYear", this.recurrenceMonthOfYear);
        value.put("recurrenceInterval", this.recurrenceInterval);
        value.put("recurrenceDayOfMonth", this.recurrenceDayOfMonth);

        value.put("folderId", this.folderId);
        value.put("reminderAt", this.reminderAt);
        value.put("reminderSet", this.reminderSet ? 1 : 0);



        value.put("recurrenceStart", this.recurrenceStart);

        return value;
    }
    /**
     * Field order here has no link to the cursor indices above.
     */
    public String subject;
    public String body;
    public String bodySnippet;
    public long startDate;
    public long dueDate;
    public long completedDate;
    public int importance;
    public boolean isComplete;
    public String rrule;
    public int bodyType;
    public int recurrenceType;
    public int recurrenceDayOfWeek;
    public int recurrenceMonthOfYear;
    public int recurrenceInterval;
    public int recurrenceDayOfMonth;
    public long recurrenceStart;
    public long reminderAt;
    public boolean reminderSet;
    public int folderId;
}
