package unnamed;

/**
 * What the agent reports about itself.
 */
public class MaaSInfo {
    public final String packageName;
    public final int version;

    public MaaSInfo(String packageName, int version) {
        this.packageName = packageName;
        this.version = version;
    }
}
