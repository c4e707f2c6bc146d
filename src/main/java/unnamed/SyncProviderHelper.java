//SKEL
package unnamed;
public class SyncProviderHelper {}
