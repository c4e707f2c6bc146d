//SKEL
package unnamed;
public class MailboxItem {}
