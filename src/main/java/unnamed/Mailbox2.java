//SKEL
package unnamed;
public class Mailbox2 {}
