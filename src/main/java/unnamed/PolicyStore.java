//SKEL
package unnamed;
public class PolicyStore {}
