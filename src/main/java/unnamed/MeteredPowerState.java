/*
 * Enumerates metered or unmetered battery and AC power states, each with an integer code.
 */
package unnamed;

public enum MeteredPowerState {
  UNKNOWN(-1),
  METERED_BATTERY(0),
  METERED_AC(1),
  UNMETERED_BATTERY(2),
  UNMETERED_AC(3);
  public final int code;

  private MeteredPowerState(int code) {
    this.code = code;
  }

}
