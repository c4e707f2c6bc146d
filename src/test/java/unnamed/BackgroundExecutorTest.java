package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackgroundExecutorTest {

    public Thread workThread;
    public Thread resultThread;
    public String result;

    public class LoadTask extends BackgroundExecutor<String, Void, String> {
        public final CountDownLatch started = new CountDownLatch(1);
        public final CountDownLatch release = new CountDownLatch(1);

        public LoadTask(Tracker tracker) {
            super(tracker);
        }

        @Override
        public String doInBackground(String... params) {
            workThread = Thread.currentThread();
            started.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // cancelled
            }
            return params[0].toUpperCase();
        }

        @Override
        public void onSuccess(String value) {
            resultThread = Thread.currentThread();
            result = value;
        }
    }

    /** Waits for the background work, then runs the main looper until it has nothing left. */
    public static void finish(LoadTask task) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (task.getStatus() != BackgroundExecutor.Status.FINISHED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void workRunsOffTheMainThreadAndItsResultReachesTheMainThread() throws Exception {
        LoadTask task = new LoadTask(new BackgroundExecutor.Tracker());
        task.executeParallel("inbox");
        assertTrue(task.started.await(5, TimeUnit.SECONDS));
        task.release.countDown();
        finish(task);

        assertNotSame(Looper.getMainLooper().getThread(), workThread);
        assertSame(Looper.getMainLooper().getThread(), resultThread);
        assertEquals("INBOX", result);
    }

    @Test
    public void aTaskCancelledThroughItsTrackerDeliversNoResult() throws Exception {
        BackgroundExecutor.Tracker tracker = new BackgroundExecutor.Tracker();
        LoadTask task = new LoadTask(tracker);
        task.executeSerial("inbox");
        assertTrue(task.started.await(5, TimeUnit.SECONDS));
        tracker.cancelAll();
        finish(task);

        assertTrue(task.isCancelled());
        assertFalse("onSuccess ran", resultThread != null);
    }
}
