package unnamed;

/**
 * Detects the threats to the device's security that RootDetectionState keeps.
 */
public interface SecurityDetector {
}
