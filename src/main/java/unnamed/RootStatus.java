package unnamed;

/**
 * Enum representing various root states of a device.
 */
public enum RootStatus {
  /**
   * Indicates that no rooting information is available.
   */
  ROOT_INFO_NOT_EXIST,

  /**
   * Indicates that the device is rooted.
   */
  ROOTED_DEVICE,

  /**
   * Indicates that the device is not rooted.
   */
  NON_ROOTED_DEVICE;

  /**
   * Static method to retrieve all enum values.
   *
   * @return An array of all RootStatus enum values.
   */
  public static RootStatus[] all() {
    // Builds a new array on every call, in declaration order, so callers may change it freely.
    return new RootStatus[]{
      ROOT_INFO_NOT_EXIST,
      ROOTED_DEVICE,
      NON_ROOTED_DEVICE
    };
  }
}
