package unnamed;

/**
 * A message a producer hands to the MessageListeners. The listeners take it as given.
 */
public interface Message3 {
}
