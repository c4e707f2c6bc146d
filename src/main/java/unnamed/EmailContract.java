//SKEL
package unnamed;
public class EmailContract {}
