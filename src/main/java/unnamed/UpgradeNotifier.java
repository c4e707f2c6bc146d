//SKEL
package unnamed;
public class UpgradeNotifier {}
