//SKEL
package unnamed;
public class SecurityPolicy {}
