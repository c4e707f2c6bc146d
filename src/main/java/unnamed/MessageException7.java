/*
 * Carries only a message, handed unchanged to the GeneralTime constructor.
 */
package unnamed;

public class MessageException7 extends GeneralTime {
  public MessageException7(String message) {
    super(message);
  }
}
