package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * Requests that only the managing agent can serve, made through its first-party data provider:
 * the logon hours of the user's directory account, the approval of this device for an account
 * that the mail server quarantined, and a new certificate for an account. Each answers with a
 * result code, 1 for done; an agent that doesn't answer counts as 0.
 */
public class SecureEmailProvider {

    public static final String TAG = "SecureEmailProvider";

    public static class LogonHoursResult {
        public int result;
        public String logonHours;
    }

    public static LogonHoursResult getAdLogonHours(Context context, boolean forceCheck) {
        Bundle extras = new Bundle();
        extras.putBoolean("force", forceCheck);
        Bundle reply = call(context, "GET_AD_LOGON_HOURS", extras);
        LogonHoursResult result = new LogonHoursResult();
        if (reply != null) {
            result.result = reply.getInt("result_code");
            result.logonHours = reply.getString("logon_hours");
        }
        return result;
    }

    /**
     * @param approved true once the account works, to tell the agent the approval is no longer
     *                 pending; false to ask for it
     */
    public static int approveDevice(Context context, String emailAddress, String accountIdentifier, boolean approved) {
        Bundle extras = new Bundle();
        extras.putString("emailAddress", emailAddress);
        extras.putString("accountIdentifier", accountIdentifier);
        extras.putBoolean("approved", approved);
        Bundle reply = call(context, "APPROVE_DEVICE", extras);
        return reply != null ? reply.getInt("result_code") : 0;
    }

    public static int enqueueCert(Context context, String emailAddress, String certAlias, String uuid, boolean force) {
        Bundle extras = new Bundle();
        extras.putString("emailAddress", emailAddress);
        extras.putString("certAlias", certAlias);
        extras.putString("uuid", uuid);
        extras.putBoolean("force", force);
        Bundle reply = call(context, "ENQUEUE_CERT", extras);
        return reply != null ? reply.getInt("result_code") : 0;
    }

    public static Bundle call(Context context, String method, Bundle extras) {
        Bundle reply;
        try {
            reply = context.getContentResolver().call(AgentNotifier.PROVIDER_URI, method, context.getPackageName(),
                    extras);
        } catch (IllegalArgumentException e) {
            reply = null;
        }
        if (reply == null) {
            FileLogger.logWarning(TAG, "Agent did not answer " + method);
        }
        return reply;
    }
}
