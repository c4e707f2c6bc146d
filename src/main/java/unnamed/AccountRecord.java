package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A type of contact account: its type and data set, how it is shown (title and icon from the
 * resource package), the package whose sync adapter syncs it, and the data kinds (by MIME type)
 * its contacts hold. initialized is set once every kind is registered.
 */
public abstract class AccountRecord {
    public String accountType;
    public String dataSet;
    public int titleRes;
    public int iconRes;
    public String resourcePackageName;
    public String syncAdapterPackageName;
    public boolean initialized;
    /** The activity of the sync adapter package that invites a contact to the account, if any. */
    public String inviteContactActivity;
    public final List<String> mimeTypes = new ArrayList<String>();

    public abstract boolean areContactsWritable();

    public String getInviteContactActivityClassName() {
        return inviteContactActivity;
    }

    /**
     * Registers a data kind; a MIME type can be registered only once.
     */
    public void addKind(String mimeType) throws ValidationException {
        if (mimeTypes.contains(mimeType)) {
            throw new ValidationException("mime type '" + mimeType + "' is already registered");
        }
        mimeTypes.add(mimeType);
    }

    public static class ValidationException extends Exception {
        public ValidationException(String message) {
            super(message);
        }
    }
}
