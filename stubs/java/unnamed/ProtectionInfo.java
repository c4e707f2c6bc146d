/*
 * Stands in for the protection policy that the RMS SDK (com.microsoft.rightsmanagement, not served anywhere) hands back
 * with a decrypted rights-protected message, through the docs SDK's RPMSG opener: the template it was protected with,
 * its owner, and the rights the signed-in user holds on it. A right is held only when the SDK's answer named it.
 */
package unnamed;

import java.util.Set;

public class ProtectionInfo {

    public final String name;
    public final String description;
    public final String owner;
    public final boolean issuedToOwner;
    public final Set<String> rights;

    public ProtectionInfo(String name, String description, String owner, boolean issuedToOwner, Set<String> rights) {
        this.name = name;
        this.description = description;
        this.owner = owner;
        this.issuedToOwner = issuedToOwner;
        this.rights = rights;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public boolean isIssuedToOwner() {
        return issuedToOwner;
    }

    /**
     * @param right a right's name as the SDK names it (PRINT, REPLY, REPLYALL, FORWARD, EDIT, EXTRACT, EXPORT)
     */
    public boolean accessCheck(String right) {
        return rights.contains(right);
    }
}
