package unnamed;

/**
 * Lifecycle callbacks whose defaults only check their argument.
 */
public interface LifecycleCallbacks extends LifecycleObserver {
    /**
     * Every default only rejects a null owner, so implementers override just the events they need.
     */
    default void onCreate(LifecycleOwner owner) {
        Preconditions2.checkNotNull(owner, "owner");
    }

    default void onStart(LifecycleOwner owner) {
        Preconditions2.checkNotNull(owner, "owner");
    }

    default void onResume(LifecycleOwner owner) {
        Preconditions2.checkNotNull(owner, "owner");
    }

    default void onPause(LifecycleOwner owner) {
        Preconditions2.checkNotNull(owner, "owner");
    }

    default void onStop(LifecycleOwner owner) {
        Preconditions2.checkNotNull(owner, "owner");
    }

    default void onDestroy(LifecycleOwner owner) {
        Preconditions2.checkNotNull(owner, "owner");
    }
}
