package com.zalrenex.maas360.android.pim;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Stands in for the system's content service where Robolectric has none: the sync status
 * listeners that the calendar screen registers are kept and can be told of a change.
 */
@Implements(ContentResolver.class)
public class SyncStatusShadow extends ShadowContentResolver {
    public static final List<SyncStatusObserver> listeners = new ArrayList<SyncStatusObserver>();

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        listeners.add(callback);
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        listeners.remove(handle);
    }
}
