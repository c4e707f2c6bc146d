/*
 * Immutable user principal identified only by its non-null name, with equality and hashing based
 * on that name alone.
 */
package unnamed;

import java.io.Serializable;
import java.security.Principal;
import org.apache.http.util.Args;
import org.apache.http.util.LangUtils;

public final class UserPrincipal
implements Serializable,
Principal {
    private static final long serialVersionUID = -2266305184969850467L;
    public final String name;

    public UserPrincipal(String string) {
        // Args.notNull throws IllegalArgumentException for a null name.
        Args.notNull(string, "User name");
        this.name = string;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int hashCode() {
        // Derives the hash from seed 17 and the name, consistent with equals.
        return LangUtils.hashCode(17, this.name);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Only another UserPrincipal with an equal name matches; other Principal types never do.
        if (object instanceof UserPrincipal) {
            UserPrincipal userPrincipal = (UserPrincipal)object;
            if (LangUtils.equals(this.name, userPrincipal.name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Renders as [principal: admin] for the name admin.
        stringBuilder.append("[principal: ");
        stringBuilder.append(this.name);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
