package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The drawer folders of one account, under the account's address. Groups are equal when their
 * addresses are.
 */
public class FolderGroup {
    public final String email;
    public final boolean isDelegate;
    public final boolean hasReserved;
    public final List<DrawerItem> folders = new ArrayList<DrawerItem>();

    public FolderGroup(String email, boolean isDelegate, boolean hasReserved) {
        this.email = email;
        this.isDelegate = isDelegate;
        this.hasReserved = hasReserved;
    }

    /**
     * Orders the groups for the drawer: the reserved account first, delegated mailboxes last, and
     * by address within each.
     */
    public static void finalizeGroups(List<FolderGroup> groups) {
        Collections.sort(groups, new Comparator<FolderGroup>() {
            @Override
            public int compare(FolderGroup a, FolderGroup b) {
                if (a.hasReserved != b.hasReserved) {
                    return a.hasReserved ? -1 : 1;
                }
                if (a.isDelegate != b.isDelegate) {
                    return a.isDelegate ? 1 : -1;
                }
                String first = a.email == null ? "" : a.email;
                String second = b.email == null ? "" : b.email;
                return first.compareToIgnoreCase(second);
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FolderGroup)) {
            return false;
        }
        String other = ((FolderGroup) o).email;
        return email == null ? other == null : email.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        return email == null ? 0 : email.toLowerCase().hashCode();
    }
}
