/*
 * Pairs each network connection type with a fixed integer code and a display name.
 */
package unnamed;

/**
 * Network connection type with its numeric code.
 */
public enum NetworkType {
  UNKNOWN(0),
  WIRED(1),
  WIFI(2),
  WWAN(3);

  public final int code;

  NetworkType(int code) {
    this.code = code;
  }

  @Override
  public String toString() {
    // The name is chosen by code, so the null default is reached only by a code outside 0 to 3.
    switch (code) {
      case 0:
        return "Unknown";
      case 1:
        return "Wired";
      case 2:
        return "Wifi";
      case 3:
        return "WWAN";
      default:
        return null;
    }
  }
}
