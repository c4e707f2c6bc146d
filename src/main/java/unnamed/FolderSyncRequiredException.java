package unnamed;

/**
 * The server's folder hierarchy changed (or a pinged folder is gone): a FolderSync must run before
 * the folders are synced or pinged again.
 */
public class FolderSyncRequiredException extends Exception {
    public static final long serialVersionUID = 1L;

    public FolderSyncRequiredException() {
        super("Folder sync required");
    }
}
