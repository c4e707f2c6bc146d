/*
 * Service-connection call that asks the remote service to prompt the user for website credentials.
 * It keeps the host, port, user name, prompt message, credential key and flags given at
 * construction. Once the shared secret is ready, it packs these into a prompt parameter, encrypts
 * it with the supplied key and sends it. getEvent tags the call as PROMPT_USER_FOR_WEBSITE_AUTH.
 */
package unnamed;

import android.os.RemoteException;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360WebSiteCredPromptParam;

public class WebsiteAuthPromptMethod extends MaaSServiceConnection {
	public static final String TAG7 = "KW";
	public String host;
	public String credentialKey;
	public int port;
	public String username;
	public String promptMessage;
	public int promptFlags;

	public WebsiteAuthPromptMethod(String host, int port, String username, String promptMessage, String credentialKey, int promptFlags) {
		this.host = host;
		this.credentialKey = credentialKey;
		this.port = port;
		this.username = username;
		this.promptMessage = promptMessage;
		this.promptFlags = promptFlags;
	}

	@Override
	public void onSharedSecretReady(AccountAuthStore authStore, String httpKey, IMaaSService service) throws RemoteException {
		FileLogger.logInfo(TAG7, "Executing MaaS360WebsiteAuthPromptMethod");
		// The parameter's argument order is host, port, username, message, credentialKey, flags,
		// which matches this class's constructor.
		service.send(CryptoUtil.encrypt(httpKey, new MaaS360WebSiteCredPromptParam(host, port, username, promptMessage, credentialKey, promptFlags)));
	}

	@Override
	public Event getEvent() {
		return Event.PROMPT_USER_FOR_WEBSITE_AUTH;
	}

}
