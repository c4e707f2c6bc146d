//SKEL
package unnamed;
public class ItemUpdate {}
