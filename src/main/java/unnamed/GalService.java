package unnamed;

import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.email.activity.ChangePasswordActivity;

/**
 * Intents to the account screens that fix a failed sign-in.
 */
public class GalService {

    /**
     * Opens the password screen of the account. An account that signs in through Azure SSO gets
     * no password field there: the screen verifies it again at once, interactively when needed.
     */
    public static Intent buildAuthIntent(Context context, long accountId, boolean interactiveLogin) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        intent.putExtra("account_id", accountId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent createPasswordIntent(Context context, AccountConfig serverConfig, boolean useAzureSso) {
        return buildAuthIntent(context, serverConfig.accountKey, useAzureSso);
    }
}
