package unnamed;

/**
 * Reads the permission flags a delegate's folder is synced with (FolderSyncHandler sets them from
 * the delegate's rights on the folder): 1 when its items can't be read in full, 4 when items can't
 * be created in it, 2/0x10 and 8/0x20 for limited or no delete and edit rights. A folder that can
 * take the user's new items needs both checks below to pass.
 */
public class FolderPermissions {

    /**
     * True when the folder's items can be read in full.
     */
    public static boolean isReadOnlyFlag(int flags) {
        return (flags & 1) == 0;
    }

    /**
     * True when new items can be created in the folder.
     */
    public static boolean isSelectableFlag(int flags) {
        return (flags & 4) == 0;
    }
}
