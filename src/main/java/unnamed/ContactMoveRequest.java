package unnamed;

/**
 * A contact moved to another folder on the device, queued for the sync task to move on the server
 * (item itemId from folder sourceFolderId to folderId); the local row rowId goes once it is sent.
 */
public class ContactMoveRequest extends TimestampedEvent {
    public final long rowId;
    public final long originalFolderKey;
    public final long folderKey;
    public final String itemId;
    public final String sourceFolderId;
    public final String folderId;
    public final String accountName;
    public final String accountType;

    public ContactMoveRequest(long rowId, long originalFolderKey, long folderKey, String itemId, String sourceFolderId,
            String folderId, String accountName, String accountType) {
        super(System.currentTimeMillis());
        this.rowId = rowId;
        this.originalFolderKey = originalFolderKey;
        this.folderKey = folderKey;
        this.itemId = itemId;
        this.sourceFolderId = sourceFolderId;
        this.folderId = folderId;
        this.accountName = accountName;
        this.accountType = accountType;
    }
}
