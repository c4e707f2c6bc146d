package unnamed;

import android.content.Context;

/**
 * An account's state as the sync side sees it.
 */
public class AccountStatusHelper {
    public static final int STATUS_NO_ACCOUNT = -1;
    public static final int STATUS_OK = 0;
    /** Held back by security policy until the policy is applied. */
    public static final int STATUS_ON_HOLD = 1;
    /** The server refused the credentials repeatedly. */
    public static final int STATUS_AUTH_FAILED = 2;
    /** Syncs kept failing. */
    public static final int STATUS_ERRORS = 3;

    public static AccountStatusHelper instance;

    public final Context context;

    public AccountStatusHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AccountStatusHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AccountStatusHelper(context);
        }
        return instance;
    }

    public int getStatus(long accountId) {
        EmailAccount account = EmailAccount.getAccountById(context, accountId);
        if (account == null) {
            return STATUS_NO_ACCOUNT;
        }
        if (account.isOnHold()) {
            return STATUS_ON_HOLD;
        }
        if (account.hasExceededAuthFailures(context)) {
            return STATUS_AUTH_FAILED;
        }
        if (account.hasExcessiveErrors()) {
            return STATUS_ERRORS;
        }
        return STATUS_OK;
    }
}
