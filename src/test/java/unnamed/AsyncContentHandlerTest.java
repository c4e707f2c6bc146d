/*
 * Tests the asynchronous content handler against an in-memory provider registered under the
 * async.test authority. The provider records in static fields the thread each query runs on and
 * the name passed to each update. The handler subclass records the thread and cookie of its
 * completion callbacks. A helper advances the main looper and waits in real time until a condition
 * holds, so delayed operations get their turn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncContentHandlerTest {
    public static final Uri URI = Uri.parse("content://async.test/items");

    /**
     * Static because Robolectric, not the test, creates the provider instance, so what the
     * provider saw can only reach the test through class fields.
     */
    public static Thread queryThread;
    /**
     * Static and shared across the tests in this class, so the test that reads it clears it first.
     */
    public static final List<String> updated = new ArrayList<>();

    public static class ItemProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            queryThread = Thread.currentThread();
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
            cursor.addRow(new Object[] {1});
            cursor.addRow(new Object[] {2});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            updated.add(values.getAsString("name"));
            return 1;
        }
    }

    public Thread completeThread;
    public Object completeCookie;
    /**
     * -1 means no query has completed yet; the wait loop polls until it reaches 0 or more.
     */
    public int rows = -1;
    public int updates;

    public AsyncContentHandler handler() {
        // Registers the provider before the handler is built, so the handler's resolver finds the
        // authority.
        Robolectric.setupContentProvider(ItemProvider.class, "async.test");
        return new AsyncContentHandler(RuntimeEnvironment.getApplication()) {
            @Override
            public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                completeThread = Thread.currentThread();
                completeCookie = cookie;
                rows = cursor.getCount();
            }

            @Override
            public void onUpdateComplete(int token, Object cookie, int count) {
                updates++;
            }
        };
    }

    /**
     * Polls for at most five seconds of wall time. Each round advances the main looper's clock by
     * 50 ms and sleeps 10 ms so the operation thread can post its result. On timeout it returns
     * quietly, and the assertions that follow then fail.
     */
    public static void runMainLooperUntil(java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // the clock moves on too, for operations that wait for their delay
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    public void aQueryRunsOnTheOperationThreadAndItsCursorReachesTheMainThread() throws Exception {
        AsyncContentHandler handler = handler();
        handler.startQuery(handler.nextToken(), "calendars", URI, null, null, null, null);
        runMainLooperUntil(() -> rows >= 0);

        assertEquals(2, rows);
        assertEquals("calendars", completeCookie);
        // The query must have run off the main thread, while the next check requires its callback
        // on the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), queryThread);
        assertSame(Looper.getMainLooper().getThread(), completeThread);
    }

    @Test
    public void aCancelledOperationThatWaitsForItsDelayDoesNotRun() throws Exception {
        updated.clear();
        AsyncContentHandler handler = handler();
        int cancelled = handler.nextToken();
        ContentValues first = new ContentValues();
        first.put("name", "cancelled");
        // This update is due after 200 ms and is cancelled by its token before that. The second
        // one, due after 400 ms, is the only one expected to reach the provider.
        handler.startUpdate(cancelled, null, URI, first, null, null, 200L);
        handler.sendCancel(cancelled);
        ContentValues second = new ContentValues();
        second.put("name", "kept");
        handler.startUpdate(handler.nextToken(), null, URI, second, null, null, 400L);
        runMainLooperUntil(() -> updates > 0);

        // One completion and only the kept name show that the cancelled update neither reached the
        // provider nor reported back.
        assertEquals(1, updates);
        assertEquals(List.of("kept"), updated);
    }
}
