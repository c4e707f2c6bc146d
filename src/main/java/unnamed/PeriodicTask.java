package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the handler's thread (the main thread when none is given) when the content under
 * a URI changes, at most once a period however many changes come in the meantime. start and stop
 * may be called repeatedly.
 */
public class PeriodicTask extends ContentObserver {

    public final Context context;
    public final Uri uri;
    public final Runnable task;
    public final Handler handler;
    public final long period;
    public boolean started;
    public boolean pending;

    public final Runnable runTask = new Runnable() {
        @Override
        public void run() {
            synchronized (PeriodicTask.this) {
                pending = false;
            }
            task.run();
        }
    };

    public PeriodicTask(Context context, Uri uri, Runnable task) {
        this(context, uri, task, new Handler(Looper.getMainLooper()), 0L);
    }

    public PeriodicTask(Context context, Uri uri, Runnable task, Handler handler, long period) {
        super(handler);
        this.context = context;
        this.uri = uri;
        this.task = task;
        this.handler = handler;
        this.period = period;
    }

    public synchronized void start() {
        if (!started) {
            context.getContentResolver().registerContentObserver(uri, true, this);
            started = true;
        }
    }

    public synchronized void stop() {
        if (started) {
            context.getContentResolver().unregisterContentObserver(this);
            started = false;
        }
        handler.removeCallbacks(runTask);
        pending = false;
    }

    @Override
    public void onChange(boolean selfChange) {
        synchronized (this) {
            if (!started || pending) {
                return;
            }
            pending = true;
        }
        handler.postDelayed(runTask, period);
    }
}
