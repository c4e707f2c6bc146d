package unnamed;

/**
 * Specifies the types of permission screens.
 */
public enum PermissionScreen {

    SHOW_RATIONALE_SCREEN,

    DO_NOT_SHOW_RATIONALE_SCREEN,

    SHOW_USAGE_PERMISSION_SCREEN,

    SHOW_EXACT_ALARM_PERMISSION_SCREEN,

    SHOW_LOCATION_SETTINGS_SERVICE;

    /**
     * This method returns all the possible types
     * of permission screens.
     *
     * @return an Array of PermissionScreen
     */
    public static PermissionScreen[] getAllScreens() {

        return new PermissionScreen[]{
                SHOW_RATIONALE_SCREEN,
                DO_NOT_SHOW_RATIONALE_SCREEN,
                SHOW_USAGE_PERMISSION_SCREEN,
                SHOW_EXACT_ALARM_PERMISSION_SCREEN,
                SHOW_LOCATION_SETTINGS_SERVICE
        };
    }
}
