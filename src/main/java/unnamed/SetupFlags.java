//SKEL
package unnamed;
public class SetupFlags {}
