package com.zalrenex.maas360.exchange;

import com.zalrenex.maas360.emailcommon.handlerthreads.BatterySaverHandlerThread;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the last known restricted flag per mailbox id; saver changes are applied one at a time,
 * in arrival order, on a background thread.
 */
public class RestrictionTracker implements BatterySaverHandlerThread.Listener {
    /**
     * Not a thread-safe map; RestrictionUpdateThread touches it only while holding the sync lock.
     */
    public final HashMap<Long, Boolean> restrictions = new HashMap();

    // At most one thread, which ends when idle, so a destroyed service leaves none behind
    private final ExecutorService updateExecutor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    @Override
    public void onSaverChanged(long mailboxId, BatterySaverHandlerThread.SaverSnapshot snapshot) {
        Thread thread = new RestrictionUpdateThread(this, mailboxId, snapshot);
        updateExecutor.execute(thread);
    }

    public static HashMap<Long, Boolean> getRestrictions(RestrictionTracker $this) {
        return $this.restrictions;
    }
}
