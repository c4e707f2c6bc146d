package unnamed;

/**
 * Whether the mail screens are to be told that the accounts changed while the app was away; the
 * entry screen clears it when it starts, as it looks the accounts up afresh.
 */
public final class LaunchState {
    public static volatile boolean active;

    public static void setActive(boolean isActive) {
        active = isActive;
    }
}
