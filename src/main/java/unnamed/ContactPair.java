//SKEL
package unnamed;
public class ContactPair {}
