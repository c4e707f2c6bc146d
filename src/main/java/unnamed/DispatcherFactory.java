package unnamed;

public final class DispatcherFactory {

    public static final ExtendedMarker create(Deferred notifier) {
        return new NonRetryingErrorHandler(notifier);
    }

    public static ExtendedMarker createWithDefaults(
            Deferred notifier, int flags, Object unused) {
        // Bit 0 of flags drops the notifier and passes null instead. The third argument is
        // ignored.
        Deferred myNotifier = (flags & 1) != 0 ? null : notifier;
        return create(myNotifier);
    }

}
