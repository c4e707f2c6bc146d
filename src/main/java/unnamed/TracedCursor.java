package unnamed;

import android.os.Bundle;

import net.zetetic.database.sqlcipher.DatabaseObjectNotClosedException;
import net.zetetic.database.sqlcipher.SQLiteCursor;
import net.zetetic.database.sqlcipher.SQLiteCursorDriver;
import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteQuery;

/**
 * A {@link SQLiteCursor} that can be "traced": it records a stack trace when it
 * is created, which can be retrieved later.<br/>
 * <br/>
 * It also holds an extras {@link Bundle}.
 */
public class TracedCursor extends SQLiteCursor
{
	/**
	 * The exception is never thrown; it only captures the call stack while the cursor is being
	 * constructed. getCreationStackTrace returns null if this field is later set to null.
	 */
	public Throwable creationStack = new DatabaseObjectNotClosedException()
			.fillInStackTrace();
	
	/**
	 * Starts as the shared empty bundle. setExtras replaces the reference and does not copy
	 * entries.
	 */
	public Bundle extras = Bundle.EMPTY;
	
	public SQLiteQuery query;
	public String editTable;
	
	/**
	 * @param db the {@link SQLiteDatabase} object upon which this cursor will operate.
	 * @param driver the {@link SQLiteCursorDriver} object that gave us this cursor.
	 * @param editTable the name of the table used for this query.
	 * @param query the {@link SQLiteQuery} object associated with this cursor object.
	 */
	public TracedCursor(SQLiteDatabase db,
	                    SQLiteCursorDriver driver,
	                    String editTable,
	                    SQLiteQuery query) {
		super(db, driver, editTable, query);
		// Kept here as well so getQueryString and getEditTable can return them.
		this.query = query;
		this.editTable = editTable;
	}
	
	/**
	 * Get the {@link SQLiteQuery#toString()} of the associated {@link SQLiteQuery}
	 *
	 * @return the query string of the associated {@link SQLiteQuery}
	 */
	public String getQueryString() {
		return query.toString();
	}
	
	/**
	 * Get the stacktrace when this {@link TracedCursor} was instantiated.
	 * 
	 * @see Throwable#getStackTrace()
	 * @return All instances of StackTraceElement, that represents an element in
	 *         the java stack, or null iff the creationStack variable is set to
	 *         null.
	 */
	public StackTraceElement[] getCreationStackTrace() {
		return creationStack != null ? creationStack.getStackTrace() : null;
	}
	
	/**
	 * Get the edit table name this cursor was created with.
	 *
	 * @return the edit table name
	 */
	public String getEditTable() {
		return editTable;
	}
	
	@Override
	public Bundle getExtras() {
		return extras;
	}
	
	@Override
	public void setExtras(Bundle extras) {
		this.extras = extras;
	}
}
