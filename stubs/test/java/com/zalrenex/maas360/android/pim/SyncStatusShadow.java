package com.zalrenex.maas360.android.pim;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Stands in for the system's content service where Robolectric has none: the sync status
 * listeners that the calendar screen registers are kept, and a requested sync counts as pending.
 */
@Implements(ContentResolver.class)
public class SyncStatusShadow extends ShadowContentResolver {
    public static final List<SyncStatusObserver> listeners = new ArrayList<SyncStatusObserver>();

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        listeners.add(callback);
        return callback;
    }

    /** A sync the app requested is pending: nothing runs it under the host. */
    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        Status status = getStatus(account, authority, false);
        return status != null && status.syncRequests > 0;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        listeners.remove(handle);
    }
}
