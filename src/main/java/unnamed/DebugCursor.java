/*
 * Cursor subclass that records which thread opened, closed or finalized each cursor and keeps a
 * static registry of open ones for leak diagnosis. cursorFactory returns a factory that builds a
 * DebugCursor for every query, each sharing the given lock. The constructor adds a weak
 * self-reference to openCursors and bumps the counters. close removes it and counts either a
 * normal or a finalizer close. dumpCursors prints the counters plus the description of each cursor
 * still reachable. The list and the created and closed counters are changed only while holding the
 * list's monitor.
 */
package unnamed;

import android.database.Cursor;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.time.FastDateFormat;

import net.zetetic.database.sqlcipher.SQLiteCursorDriver;
import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteQuery;

/**
 * Wrapper for SQLiteCursor which keeps track of open Cursors and which thread opened them
 * so that we can quickly and easily see leaked cursors. To use it, you must write a CursorFactory.
 */
public class DebugCursor extends TracedCursor{
    public static final String TAG = DebugCursor.class.getSimpleName();


    /**
     * Set on the first close so repeated close calls return at once.
     */
    public boolean closed;
    // thread info for the opening location
    public final String openingThread;
    // ... and the closing location.
    public String closingThread;
    /**
     * Filled in by finalize before the superclass finalizer runs. A non-null value makes close
     * count and log the call as a finalizer close instead of recording a closing thread.
     */
    public String finalizingThread;
    // given to us in the constructor, an optional lock to synchronize closing on
    public final Object lock;
    /**
     * The same reference object is used to add and to remove, and WeakReference compares by
     * identity, so removal finds exactly this entry without the registry keeping the cursor alive.
     */
    public final WeakReference<DebugCursor> selfRef;
    public final long openTime;

    public static final List<WeakReference<DebugCursor>> openCursors
        = new ArrayList<WeakReference<DebugCursor>>();
    public static long cursorsCreated = 0;
    public static long cursorsClosed = 0;
    public static long cursorsFinalized = 0;
    /**
     * High-water mark of the registry size, updated on each creation.
     */
    public static long maxOpenCursors = 0;

    public static final FastDateFormat DATE_FORMAT =
        FastDateFormat.getInstance("MM-dd-yyyy HH:mm:ss.SSS", Locale.US);

    /**
     * Every cursor made by the returned factory shares the captured lock, which may be null.
     */
    public static SQLiteDatabase.CursorFactory cursorFactory(final Object lock) {
        return new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery,
                                    String editTable,
                                    SQLiteQuery query) {
                return new DebugCursor(db, masterQuery, editTable, query, lock);
            }
        };
    }

    /**
     * Built while holding the list's monitor. Entries whose cursor has already been collected are
     * skipped but not removed, so the "currently open" count still includes them.
     */
    public static String dumpCursors() {
        synchronized(openCursors) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Cursors created: ").append(cursorsCreated).append("\n");
            buffer.append("Cursors closed: ").append(cursorsClosed).append("\n");
            buffer.append("Cursors closed in a finalizer: ").append(cursorsFinalized)
                .append("\n");
            buffer.append("Cursors currently open: ").append(openCursors.size()).append("\n");
            buffer.append("Maximum cursors open at one time: ").append(maxOpenCursors)
                .append("\n\n");
            Iterator<WeakReference<DebugCursor>> it = openCursors.iterator();
            while(it.hasNext()) {
                WeakReference<DebugCursor> currentRef = it.next();
                DebugCursor thisCursor = currentRef.get();
                if(thisCursor == null) {
                    continue;
                }
                buffer.append(thisCursor.toString());
                buffer.append("\n");
            }
            return buffer.toString();
        }
    }

    public DebugCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                        SQLiteQuery query, Object lock) {
        super(db, driver, editTable, query);
        openingThread = captureThreadInfo();
        selfRef = new WeakReference<DebugCursor>(this);
        openTime = System.currentTimeMillis();
        this.lock = lock;
        // Queries created on the main thread are also reported to UiDbCallTracker with the query
        // text.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            UiDbCallTracker.record(query.toString());
        }
        synchronized (openCursors) {
            cursorsCreated++;
            openCursors.add(selfRef);
            maxOpenCursors = Math.max(maxOpenCursors, openCursors.size());
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        // A null finalizingThread means an ordinary caller, whose thread name is kept for the
        // report.
        if (finalizingThread == null) {
            closingThread = Thread.currentThread().getName();
        } else {
            cursorsFinalized++;
            FileLogger.logError(TAG,
                    "WARNING: Cursor.close() has been called from the finalizer, check for cursor leaks");
            FileLogger.logError(TAG, toString());
        }
        // With a lock, the superclass close runs under it and is serialized with other code
        // holding the same lock.
        if (lock != null) {
            synchronized(lock) {
                super.close();
            }
        } else {
            super.close();
        }
        synchronized (openCursors) {
            // remove is false if the entry is already gone. So cursorsClosed counts only ordinary
            // closes that actually unregistered a cursor, and finalizer closes are counted in
            // cursorsFinalized instead.
            if (openCursors.remove(selfRef) && finalizingThread == null) {
                cursorsClosed++;
            }
        }
    }

    @Override
    public void finalize() {
        // The finally makes sure the superclass finalizer runs even if recording the thread name
        // throws.
        try {
            finalizingThread = Thread.currentThread().getName();
        } finally {
            super.finalize();
        }
    }

    /**
     * Produces text such as "main" prio=5 tid=1 with the name in quotes, and is used to record the
     * opening thread.
     */
    public final String captureThreadInfo() {
        Thread thisThread = Thread.currentThread();
        StringBuffer buffer = new StringBuffer();
        buffer.append("\"").append(thisThread.getName()).append("\"").
            append(" prio=").append(thisThread.getPriority()).
            append(" tid=").append(thisThread.getId());
        return buffer.toString();
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Cursor ").append(super.toString()).append("\n");
        buffer.append("Opened by thread: ").append(openingThread).append("\n");
        buffer.append("Opened at: ").
            append(DATE_FORMAT.format(openTime)).append("\n");
        buffer.append("Path: ").append(this.getDatabase().getPath()).append("\n");
        buffer.append("Table name: ").append(this.getEditTable()).append("\n");
        buffer.append("Query: ").append(getQueryString()).append("\n");
        if(closingThread != null) {
            buffer.append("Closing thread: ").append(closingThread).append("\n");
        }
        if(finalizingThread != null) {
            buffer.append("Finalizing thread: ").append(finalizingThread).append("\n");
        }
        // The creation stack trace may be null, and then no "at" lines are written.
        StackTraceElement[] traceElements = this.getCreationStackTrace();
        if(traceElements != null) {
            for(int i = 0; i < traceElements.length; i++) {
                StackTraceElement current = traceElements[i];
                buffer.append("at ").append(current.toString()).append("\n");
            }
        }
        return buffer.toString();
    }
}
