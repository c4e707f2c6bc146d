package unnamed;

/**
 * The app an assistant intent is meant for.
 */
public enum AppType {
    PIM,
    UNKNOWN
}
