//SKEL
package unnamed;
public class SyncRunner {}
