/*
 * Static entry points that forward to ServiceRegistry, except getStorage, which forwards to
 * StorageProvider.
 */
package unnamed;

public class Services
{

	public static Config getConfig()
    {
        return ServiceRegistry.getConfig();
    }

	public static NetworkType getLogger()
    {
        return ServiceRegistry.getNetworkType();
    }

	public static Storage getStorage()
    {
        return StorageProvider.getStorage();
    }

    public static boolean isEnabled()
    {
        return ServiceRegistry.isEnabled();
    }
}
