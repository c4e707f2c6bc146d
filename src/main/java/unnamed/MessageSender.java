//SKEL
package unnamed;
public class MessageSender {}
