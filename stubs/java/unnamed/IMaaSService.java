/*
 * Stands in for the agent's bound service interface (the agent is not rebuilt, so no agent service runs in this
 * host: a connection to it gets no binder). The calls the app's service connections and SsoManager make of it;
 * values travel encrypted (CryptoUtil): with the SDK's key until the keys are exchanged, then with the shared secret.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMaaSService extends IInterface {

    /**
     * Authenticates the app; answers the activation status, the reason and the agent's IPC library version.
     */
    String[] activate(String appId, String appSecret, int sdkVersion) throws RemoteException;

    /**
     * Takes the app's half of the shared secret and answers the agent's.
     */
    byte[] exchangeKey(byte[] clientKey) throws RemoteException;

    /**
     * The agent's current value of what the item names (an event's name), encrypted with the shared secret.
     */
    String getInfo(String item) throws RemoteException;

    boolean isContextChanged() throws RemoteException;

    void performSso(boolean fromUser, boolean silent) throws RemoteException;

    void sendEvent(String event, String payload) throws RemoteException;

    void sendRequest(String callerInfo, String request) throws RemoteException;

    void promptUser(String site, int promptType) throws RemoteException;

    void deliverSharedSecret(String gatewayGuid) throws RemoteException;

    void send(String request) throws RemoteException;

    abstract class Stub {

        /**
         * The service behind the binder when it runs in this process; none when there is no binder.
         */
        public static IMaaSService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(IMaaSService.class.getName());
            return local instanceof IMaaSService ? (IMaaSService) local : null;
        }
    }
}
