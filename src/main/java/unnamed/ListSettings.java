package unnamed;

import android.content.Context;

/**
 * The settings that change how the rows of a mail list look (sender images, conversations, sort
 * order), in one string: a list built under other settings is built again.
 */
public class ListSettings {

    public static String getFingerprint(Context context) {
        MailPreferences prefs = MailPreferences.getInstance(context);
        return prefs.isSenderImageEnabled() + "," + prefs.isConversationMode() + "," + prefs.getSortOrder();
    }
}
