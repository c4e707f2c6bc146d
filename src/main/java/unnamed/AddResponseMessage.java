package unnamed;

/**
 * This class contains an AddResponse message.
 */
public class AddResponseMessage extends LdapMessage implements Subscriber {

  /**
   * Creates a new AddResponseMessage with the message ID -1.
   */
  public AddResponseMessage() {
    // Both constructors fix the type to ADD_RESPONSE. This one uses -1 as its message ID.
    super(-1, ChronologyType.ADD_RESPONSE);
  }

  /**
   * Creates a new AddResponseMessage initialized with the provided
   * message ID.
   *
   * @param messageID The message ID to use for this message.
   */
  public AddResponseMessage(int messageID) {
    super(messageID, ChronologyType.ADD_RESPONSE);
  }

  @Override
  public String toString() {
    // The header is indented four spaces and ends in a newline, so the superclass text starts on
    // its own line.
    return super.appendControls("    Add Response\n" + super.toString());
  }
}
