//SKEL
package unnamed;
public class MessageRecord {}
