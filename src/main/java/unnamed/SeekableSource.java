/*
 * Marker interface that adds no members to CriticalMessage.
 */
package unnamed;

public interface SeekableSource extends CriticalMessage {
  
}
