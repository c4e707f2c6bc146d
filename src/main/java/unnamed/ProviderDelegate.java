//SKEL
package unnamed;
public class ProviderDelegate {}
