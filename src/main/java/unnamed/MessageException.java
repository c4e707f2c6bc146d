/*
 * Exception that only carries a message, passed unchanged to BaseMessagingException.
 */
package unnamed;

public class MessageException extends BaseMessagingException {

  public MessageException(String message) {
    super(message);
  }

}
