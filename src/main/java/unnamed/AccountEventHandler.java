/*
 * Routes account-related broadcasts through Analytics and acts on them later. dispatchIntent wraps
 * the intent in a Bundle and dispatches it under the request ID "broadcast_receiver". handleAction
 * accepts only that ID and unwraps the intent. On boot completion it calls
 * ExchangeService.handleBootCompleted, and when login accounts change it has ExchangeService
 * reconcile accounts against the app context.
 */
package unnamed;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.zalrenex.maas360.exchange.ExchangeService;

/**
 * Handles broadcast intents concerning email accounts.
 *
 */
public class AccountEventHandler extends ActivationService {
    private static final String TAG = "Email";

    public AccountEventHandler(String name) {
        super(name);
    }

    private void onBootCompleted() {
        ExchangeService.handleBootCompleted();
    }

    /**
     * The intent travels in a Bundle under EXTRA_INTENT, and handleAction reads it back from
     * there.
     */
    public static void dispatchIntent(Intent intent) {
        Bundle data = new Bundle();
        data.putParcelable(Intent.EXTRA_INTENT, intent);
        Analytics.dispatch("broadcast_receiver",
                AccountEventHandler.class.getSimpleName(), data);
    }

    @Override
    public void handleAction(Message message, String requestID) {
        // Messages with any other request ID are ignored, so the dispatching and handling sides
        // must use the same string.
        if (!"broadcast_receiver".equals(requestID)) {
            return;
        }

        Intent intent = message.getData().getParcelable(Intent.EXTRA_INTENT);
        // Actions other than the two checked below fall through and do nothing.
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            onBootCompleted();
        } else if (AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION.equals(action)) {
            if (FileLogger.isVerboseEnabled()) {
                FileLogger.logDebug(TAG, "Login accounts changed; reconciling...");
            }
            ExchangeService.reconcileAccounts(AppContext.getInstance());
        }
    }
}
