/*
 * Stands in for the managing agent's mail provisioning: once it has activated the app, the agent binds the app's
 * EmailConfigurationService, asks whether the app holds its mail account (CHECK_SECURE_EMAIL_ACCOUNT_STATUS) and, when
 * it does not, sends CONFIGURE_SECURE_EMAIL with the account of its settings (stubs/agent.properties:
 * email, user, domain, password, server, ssl, deviceId), every string encrypted with the key both sides derive from the
 * IPC key and salt, and reads the app's answer.
 */
package com.zalrenex.maas360.android.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.security.GeneralSecurityException;

import unnamed.CommandInterface;
import unnamed.CryptoUtils;
import unnamed.FileLogger;
import unnamed.ResultCallback;
import unnamed.SecretStore;

public final class MailProvisioning implements ServiceConnection {

    public static final String TAG = "AgentMailProvisioning";
    public static final String SERVICE = "com.zalrenex.maas360.email.service.EmailConfigurationService";

    /**
     * The app's answer to the last command: its result_code, or null while none came.
     */
    public static volatile Integer lastResult;
    /**
     * Whether a provisioning waits for the app's answer.
     */
    public static volatile boolean inProgress;

    public final Context context;
    public final String key;

    public MailProvisioning(Context context) {
        this.context = context.getApplicationContext();
        this.key = SecretStore.deriveKey(AgentSettings.get("ipcKey"), AgentSettings.get("ipcSalt"));
    }

    /**
     * Binds the app's configuration service as the agent does when it provisions the account.
     */
    public static void provision(Context context) {
        inProgress = true;
        MailProvisioning connection = new MailProvisioning(context);
        Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), SERVICE));
        if (!connection.context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            FileLogger.logWarning(TAG, "Can't bind the app's email configuration service");
            inProgress = false;
        }
    }

    /**
     * Asks whether the app holds the account already, and configures it when it does not.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service == null) {
            FileLogger.logWarning(TAG, "The app's email configuration service gave no binder");
            inProgress = false;
            return;
        }
        final CommandInterface app = CommandInterface.Stub.asInterface(service);
        try {
            Bundle check = new Bundle();
            check.putString("emailId", encrypt(AgentSettings.get("email")));
            app.onCommand("CHECK_SECURE_EMAIL_ACCOUNT_STATUS", new ResultCallback.Stub() {
                @Override
                public void onResult(String command, Bundle result) throws RemoteException {
                    if (result.getInt("result_code", -1) == 0) {
                        FileLogger.logInfo(TAG, "The app holds the mail account already");
                        lastResult = 0;
                        inProgress = false;
                        context.unbindService(MailProvisioning.this);
                    } else {
                        configure(app);
                    }
                }
            }, check);
        } catch (GeneralSecurityException | RemoteException e) {
            FileLogger.logError(TAG, e, "Checking the mail account failed");
            inProgress = false;
        }
    }

    public void configure(CommandInterface app) throws RemoteException {
        try {
            Bundle command = new Bundle();
            command.putString("emailId", encrypt(AgentSettings.get("email")));
            command.putString("userid", encrypt(AgentSettings.get("user")));
            command.putString("domain", encrypt(AgentSettings.get("domain")));
            command.putString("password", encrypt(AgentSettings.get("password")));
            command.putString("server", encrypt(AgentSettings.get("server")));
            command.putString("deviceid", encrypt(AgentSettings.get("deviceId")));
            command.putBoolean("ssl", Boolean.parseBoolean(AgentSettings.get("ssl")));
            FileLogger.logInfo(TAG, "Configuring the mail account of " + AgentSettings.get("email"));
            app.onCommand("CONFIGURE_SECURE_EMAIL", new ResultCallback.Stub() {
                @Override
                public void onResult(String command, Bundle result) {
                    lastResult = result.getInt("result_code", -1);
                    FileLogger.logInfo(TAG, command + " answered: result_code " + lastResult + ", error_code "
                            + result.getInt("error_code", 0));
                    inProgress = false;
                    context.unbindService(MailProvisioning.this);
                }
            }, command);
        } catch (GeneralSecurityException e) {
            FileLogger.logError(TAG, e, "Configuring the mail account failed");
            inProgress = false;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    public String encrypt(String value) throws GeneralSecurityException {
        return CryptoUtils.encryptString(value, key);
    }
}
