//SKEL
package unnamed;
public class MessagingException {}
