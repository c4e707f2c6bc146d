package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Reads the intent a contacts screen was started with into a ContactsRequest: a VIEW of a contact
 * views that contact (140; a VIEW without one asks nothing), any other intent browses the list (10),
 * titled by the intent's title.
 */
public class ContactsIntentResolver {
    public final Activity context;

    public ContactsIntentResolver(Activity context) {
        this.context = context;
    }

    public ContactsRequest resolve(Intent intent) {
        ContactsRequest request = new ContactsRequest();
        request.setTitle(intent.getStringExtra(Intent.EXTRA_TITLE));
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data == null) {
                // Nothing to view.
                request.setValid(false);
            } else {
                request.setActionCode(140);
                request.setContactUri(data);
            }
        }
        return request;
    }
}
