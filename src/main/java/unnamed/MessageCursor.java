//SKEL
package unnamed;
public class MessageCursor {}
