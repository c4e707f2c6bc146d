package unnamed;

import android.content.Intent;
import android.net.Uri;

/**
 * What an intent asks of the contacts screen: an action code (10 browse, 140 view one contact),
 * the contact it names, a title, or another screen to go to instead (none for these intents).
 */
public class ContactsRequest {
    public boolean valid = true;
    public int actionCode = 10;
    public Uri contactUri;
    public CharSequence title;
    public Intent redirectIntent;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public Uri getContactUri() {
        return contactUri;
    }

    public void setContactUri(Uri contactUri) {
        this.contactUri = contactUri;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public Intent getRedirectIntent() {
        return redirectIntent;
    }

    public void setRedirectIntent(Intent redirectIntent) {
        this.redirectIntent = redirectIntent;
    }

    @Override
    public String toString() {
        return "ContactsRequest [actionCode=" + actionCode + ", contactUri=" + contactUri + ", valid=" + valid
                + ", redirect=" + redirectIntent + "]";
    }
}
