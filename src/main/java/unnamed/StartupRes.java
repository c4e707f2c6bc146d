/*
 * Holds one integer resource id constant named for androidx startup.
 */
package unnamed;

public final class StartupRes {
    public static final int androidx_startup = 2131951933;
}
