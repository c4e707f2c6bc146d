//SKEL
package unnamed;
public class ProviderCallHook {}
