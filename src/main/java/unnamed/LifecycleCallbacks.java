/*
 * Gives a lifecycle observer six callbacks, one per lifecycle stage, each defaulting to a null
 * check on its owner so implementers override only the stages they need.
 */
package unnamed;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.internal.Intrinsics;

/**
 * Lifecycle callbacks whose defaults only check their argument.
 */
public interface LifecycleCallbacks extends LifecycleObserver {
    /**
     * checkNotNull throws a NullPointerException carrying the message "owner" when owner is null.
     */
    default void onCreate(LifecycleOwner owner) {
        Intrinsics.checkNotNull(owner, "owner");
    }

    default void onStart(LifecycleOwner owner) {
        Intrinsics.checkNotNull(owner, "owner");
    }

    default void onResume(LifecycleOwner owner) {
        Intrinsics.checkNotNull(owner, "owner");
    }

    default void onPause(LifecycleOwner owner) {
        Intrinsics.checkNotNull(owner, "owner");
    }

    default void onStop(LifecycleOwner owner) {
        Intrinsics.checkNotNull(owner, "owner");
    }

    default void onDestroy(LifecycleOwner owner) {
        Intrinsics.checkNotNull(owner, "owner");
    }
}
