//SKEL
package unnamed;
public class MailboxColumns {}
