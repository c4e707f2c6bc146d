/*
 * Stands in for the managing agent's provisioning of the app's mail account (the agent app can't be had): once the
 * app has registered its first-party listener (it is initialized), the agent binds the app's EmailConfigurationService,
 * asks whether the account it manages is there (CHECK_SECURE_EMAIL_ACCOUNT_STATUS) and, when it is not, configures it
 * (CONFIGURE_SECURE_EMAIL) from its settings (stubs/agent.properties: server, ssl, user, domain, password, email,
 * deviceId), putting a server certificate the app does not trust to the user (acceptServerCertificate: the answer)
 * under the PROMPT handling. As the agent does, it encrypts every value of a command bundle with the key both sides
 * derive from the IPC key and salt, and decrypts the strings of the reply.
 */
package com.zalrenex.maas360.android.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import java.security.GeneralSecurityException;
import java.util.HashSet;

import unnamed.CommandInterface;
import unnamed.CryptoUtils;
import unnamed.FileLogger;
import unnamed.ResultCallback;
import unnamed.SecretStore;

public final class EmailProvisioner {

    public static final String TAG = "AgentEmailProvisioner";
    public static final String SERVICE = "com.zalrenex.maas360.email.service.EmailConfigurationService";

    /** What the agent does with the app's reply to a command. */
    public interface Reply {
        void onReply(String command, Bundle result);
    }

    /** Whether a provisioning waits for the app's answer. */
    public static volatile boolean inProgress;

    /**
     * The agent's check of the account it manages, and its configuration when the app has none.
     */
    public static void provision(final Context context) {
        inProgress = true;
        Bundle check = new Bundle();
        check.putString("emailId", AgentSettings.get("email"));
        send(context, "CHECK_SECURE_EMAIL_ACCOUNT_STATUS", check, new Reply() {
            @Override
            public void onReply(String command, Bundle result) {
                if (result.getInt("result_code", -1) != 0) {
                    configure(context, configuration());
                } else {
                    inProgress = false;
                }
            }
        });
    }

    /**
     * Configures the account. A server certificate the app does not trust (error_code 10, error_exception naming it)
     * is put to the user under the PROMPT handling; accepted (the setting acceptServerCertificate), the account is
     * configured again with the certificate named as accepted.
     */
    public static void configure(final Context context, final Bundle data) {
        send(context, "CONFIGURE_SECURE_EMAIL", data, new Reply() {
            @Override
            public void onReply(String command, Bundle result) {
                FileLogger.logInfo(TAG, command + " answered: result_code " + result.getInt("result_code", -1)
                        + ", error_code " + result.getInt("error_code", 0));
                String certificate = result.getString("error_exception");
                if (result.getInt("error_code", 0) == 10 && certificate != null && !data.containsKey("acceptedServerCert")
                        && "PROMPT".equals(AgentSettings.get("untrustedCertHandling"))) {
                    boolean accepted = Boolean.parseBoolean(AgentSettings.get("acceptServerCertificate"));
                    FileLogger.logInfo(TAG, "The user is asked to trust the mail server's certificate " + certificate
                            + ": " + (accepted ? "accepted" : "rejected"));
                    if (accepted) {
                        Bundle again = configuration();
                        again.putString("acceptedServerCert", certificate);
                        configure(context, again);
                        return;
                    }
                }
                inProgress = false;
            }
        });
    }

    /**
     * The account as the agent's settings give it.
     */
    public static Bundle configuration() {
        Bundle data = new Bundle();
        data.putString("emailId", AgentSettings.get("email"));
        data.putString("userid", AgentSettings.get("user"));
        data.putString("domain", AgentSettings.get("domain"));
        data.putString("password", AgentSettings.get("password"));
        data.putString("server", AgentSettings.get("server"));
        data.putBoolean("ssl", Boolean.parseBoolean(AgentSettings.get("ssl")));
        data.putString("deviceid", AgentSettings.get("deviceId"));
        return data;
    }

    /**
     * Binds the app's service and sends it one command; the reply, decrypted, goes to the given reply (if any).
     */
    public static void send(final Context context, final String command, Bundle plain, final Reply reply) {
        final String key = SecretStore.deriveKey(AgentSettings.get("ipcKey"), AgentSettings.get("ipcSalt"));
        final Bundle data = crypt(plain, key, true);
        Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), SERVICE));
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                final ServiceConnection self = this;
                CommandInterface commands = CommandInterface.Stub.asInterface(service);
                if (commands == null) {
                    FileLogger.logError(TAG, "The app's email configuration service did not bind");
                    inProgress = false;
                    return;
                }
                try {
                    commands.onCommand(command, new ResultCallback.Stub() {
                        @Override
                        public void onResult(String command, Bundle result) {
                            context.unbindService(self);
                            if (reply != null) {
                                reply.onReply(command, crypt(result, key, false));
                            }
                        }
                    }, data);
                } catch (Exception e) {
                    FileLogger.logError(TAG, e, "Command " + command + " not sent");
                    inProgress = false;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            FileLogger.logWarning(TAG, "Can't bind the app's email configuration service");
            inProgress = false;
        }
    }

    /**
     * Encrypts every string and byte array of the bundle, or decrypts its strings, in a copy.
     */
    public static Bundle crypt(Bundle bundle, String key, boolean encrypt) {
        Bundle out = new Bundle(bundle);
        for (String name : new HashSet<String>(bundle.keySet())) {
            Object value = bundle.get(name);
            try {
                if (value instanceof String) {
                    out.putString(name, encrypt ? CryptoUtils.encryptString((String) value, key)
                            : CryptoUtils.decryptString((String) value, key));
                } else if (value instanceof byte[] && encrypt) {
                    out.putByteArray(name, CryptoUtils.encryptBytes((byte[]) value, key));
                }
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                FileLogger.logError(TAG, e, "Value " + name + " not " + (encrypt ? "encrypted" : "decrypted"));
            }
        }
        return out;
    }
}
