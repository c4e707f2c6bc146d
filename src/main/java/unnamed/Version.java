package unnamed;

/**
 * Contains all the versions related data of the app.
 */
public final class Version {
    public static final Integer MAJOR_VERSION = 1;
    public static final Integer MINOR_VERSION = 18;
    public static final Integer PATCH_VERSION = 0;
    /**
     * Joins the three parts and adds a suffix, so 1, 18 and 0 give "1.18.0-rc".
     */
    public static final String VERSION_NAME = new StringBuilder(16).append(MAJOR_VERSION).append(".").append(MINOR_VERSION).append(".").append(PATCH_VERSION).append("-rc").toString();
}
