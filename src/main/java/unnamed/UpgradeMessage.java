//SKEL
package unnamed;
public class UpgradeMessage {}
