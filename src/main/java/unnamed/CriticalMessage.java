/*
 * A message with text and a criticality flag that can be changed.
 */
package unnamed;

public interface CriticalMessage {

  boolean isCritical();

  public String getText();

  void setCritical(boolean critical);
}
