package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * Checks an account's receiving server settings against the server, through the Exchange sync
 * service: Exchange Web Services when the app's policy says so, else ActiveSync. The result bundle carries validate_result_code (-1 or 7 when the account may be saved)
 * and what the server reported about the account and its policy.
 */
public class AccountValidator {
    public final Bundle resultBundle;

    public AccountValidator(Bundle resultBundle) {
        this.resultBundle = resultBundle;
    }

    public static AccountValidator validate(EmailAccount account, Context context) throws MessagingException {
        // A reserved-id account is validated without an email address, as in the password change.
        String emailAddress = account.isReservedId() ? null : account.emailAddress;
        PimAppPolicy policy = AgentRegistry.getPolicy();
        Bundle result = policy != null && policy.isUseExchangeWebServices()
                ? EasSyncTask.runInitialSync(EwsSyncService.class, account.getIncomingServer(context), context)
                : new ReaderOptions().onInitialSync(account.getIncomingServer(context), context, emailAddress);
        if (result == null) {
            throw new MessagingException(0, "No validation result for " + account.emailAddress);
        }
        return new AccountValidator(result);
    }

    public Bundle getResultBundle() {
        return resultBundle;
    }
}
