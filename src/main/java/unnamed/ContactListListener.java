package unnamed;

import android.net.Uri;
import android.os.Bundle;

/**
 * What the contact browse list tells its screen: the list came back empty, the selected contact is
 * to be opened, or a row was opened.
 */
public interface ContactListListener {
    void onListEmpty();

    void openSelected();

    /**
     * A contact row gives its URI; an address-only row or a group gives null and its arguments.
     */
    void openItem(Uri contactUri, Bundle args);
}
