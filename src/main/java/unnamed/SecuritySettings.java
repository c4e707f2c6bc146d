package unnamed;

/**
 * The settings of the device security checks (see RootDetectionState).
 */
public class SecuritySettings {
}
