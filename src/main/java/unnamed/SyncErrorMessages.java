/*
 * Chooses a string resource from the exception's code and resolves it with the context. Codes 10
 * and 18 share the certificate message. Any code not listed falls back to status_network_error, so
 * a text is always returned.
 */
package unnamed;

import android.content.Context;

/**
 * The banner text for an error that a sync reported (by its code).
 */
public class SyncErrorMessages {

    public static String getMessage(Context context, CodedException status) {
        int resId;
        switch (status.getCode()) {
            case 5:
                resId = R.string.authentication_failed;
                break;
            case 14:
                resId = R.string.configure_account_error_access_denied;
                break;
            case 10:
            case 18:
                resId = R.string.cert_verification_error_body;
                break;
            case 25:
                resId = R.string.logon_hours_sync_blocked_error;
                break;
            case 7:
                resId = R.string.security_notification_content_title;
                break;
            case 22:
                resId = R.string.unstable_network_banner_message;
                break;
            // Codes with no case of their own land here and show the generic network message.
            default:
                resId = R.string.status_network_error;
                break;
        }
        return context.getString(resId);
    }
}
