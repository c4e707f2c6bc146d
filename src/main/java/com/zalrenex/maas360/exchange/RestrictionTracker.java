package com.zalrenex.maas360.exchange;

import com.zalrenex.maas360.emailcommon.handlerthreads.BatterySaverHandlerThread;

import java.util.HashMap;

/**
 * Keeps the last known restricted flag per mailbox id; each saver change is applied on a new
 * thread.
 */
public class RestrictionTracker implements BatterySaverHandlerThread.Listener {
    /**
     * Not a thread-safe map; RestrictionUpdateThread touches it only while holding the sync lock.
     */
    public final HashMap<Long, Boolean> restrictions = new HashMap();

    @Override
    public void onSaverChanged(long mailboxId, BatterySaverHandlerThread.SaverSnapshot snapshot) {
        Thread thread = new RestrictionUpdateThread(this, mailboxId, snapshot);
        thread.start();
    }

    public static HashMap<Long, Boolean> getRestrictions(RestrictionTracker $this) {
        return $this.restrictions;
    }
}
