//SKEL
package unnamed;
public class UnverifiedHostName {}
