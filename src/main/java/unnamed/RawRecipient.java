package unnamed;

/**
 * One recipient of a .msg file, as stored in its recipient storage.
 */
public class RawRecipient {

    public final String displayName;
    public final String address;

    public RawRecipient(String displayName, String address) {
        this.displayName = displayName;
        this.address = address;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getAddress() {
        return this.address;
    }
}
