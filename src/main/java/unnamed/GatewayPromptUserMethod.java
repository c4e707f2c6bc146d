/*
 * A MaaSServiceConnection step that, once the shared secret is ready, logs and then asks the
 * service to prompt the user about the stored site with the stored prompt type. It reports its
 * event as PROMPT_USER_FOR_UNTRUSTED_SITES.
 */
package unnamed;

import android.os.RemoteException;

import com.zalrenex.maas360.android.ipc.model.Event;

public class GatewayPromptUserMethod extends MaaSServiceConnection {
    public int promptType;
    public String site;
    public static final String TAG = "NV";

    public GatewayPromptUserMethod(String site, int promptType) {
        this.site = site;
        this.promptType = promptType;
    }
    @Override
    public void onSharedSecretReady(AccountAuthStore accountAuthStore, String str, IMaaSService replyWriter)
            throws RemoteException {

        FileLogger.logInfo(TAG, "Executing MaaS360GatewayPromptUserMethod");
        replyWriter.promptUser(site, promptType);
    }
    @Override
    public Event getEvent() {
        return Event.PROMPT_USER_FOR_UNTRUSTED_SITES;
    }
}
