/*
 * Exposes a bound service through which another process can run a fixed set of maintenance
 * commands and query assistant data. Every binder method first checks
 * CallerVerifier.isProcessTrusted on the application context. An untrusted call is logged and gets
 * null, or a map whose commandSucceeded is false. fetchValues checks the command against
 * supportedCommands before executeCommand dispatches it by name to temp-file clearing, trace
 * saving, a logout, or phishing email removal. onBind returns the working binder only when no SDK
 * activation is requested or the app is ready for background work; otherwise it starts activation
 * and returns an empty Binder.
 */
package com.zalrenex.maas360.android.pim.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import unnamed.AdalLogout;
import unnamed.AppContext;
import unnamed.AssistantActions;
import unnamed.AuthConfig;
import unnamed.CallerVerifier;
import unnamed.CrashReporter;
import unnamed.SdkActivator;
import unnamed.IPIMCommandService;
import unnamed.FileLogger;
import unnamed.MsalAuthService;
import unnamed.PhishingChecker;
import unnamed.AgentRegistry;
import unnamed.LogTag;

public class PIMCommandService extends Service {
    /**
     * Names fetchValues will pass on; any other name never reaches executeCommand. Each entry
     * needs a matching branch in executeCommand, or it falls through to the "Cannot identify
     * command" path and reports false.
     */
    public static final HashSet<String> supportedCommands;
    /**
     * Built once in the constructor, so every client that onBind admits shares this one stub.
     */
    public final Binder binder;

    static {
        supportedCommands = new HashSet();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("clearTempFiles");
        supportedCommands.add(stringBuilder.toString());
        stringBuilder = new StringBuilder();
        stringBuilder.append("collectRunningTraces");
        supportedCommands.add(stringBuilder.toString());
        stringBuilder = new StringBuilder();
        stringBuilder.append("logStats");
        supportedCommands.add(stringBuilder.toString());
        stringBuilder = new StringBuilder();
        stringBuilder.append("adalLogoutCommand");
        supportedCommands.add(stringBuilder.toString());
        stringBuilder = new StringBuilder();
        stringBuilder.append("msal_logout_command");
        supportedCommands.add(stringBuilder.toString());
        stringBuilder = new StringBuilder();
        stringBuilder.append("deletePhishingEmailsCommand");
        supportedCommands.add(stringBuilder.toString());
    }

    public PIMCommandService() {
        binder = new IPIMCommandService.Stub() {
            @Override
            public Map fetchValues(String command, Bundle bundle) {
                // Starts as failure, so a rejected caller or an unrecognised command returns
                // commandSucceeded false without further work.
                Map rrc = new HashMap();
                rrc.put("commandSucceeded", Boolean.FALSE);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Received command:");
                stringBuilder.append(command);
                FileLogger.logInfo(LogTag.of(PIMCommandService.this), stringBuilder.toString());
                if (CallerVerifier.isProcessTrusted(PIMCommandService.this.getApplicationContext())) {
                    // Null or empty commands are rejected before the set lookup. For example,
                    // "logStats" passes this check, but executeCommand returns false for it, so
                    // the map still carries false.
                    if (!TextUtils.isEmpty(command) && PIMCommandService.getSupportedCommands().contains(command)) {
                        rrc.put("commandSucceeded", Boolean.valueOf(PIMCommandService.this.executeCommand(command, bundle)));
                    } else {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append("Command not identified:");
                        stringBuilder.append(command);
                        FileLogger.logWarning(LogTag.of(PIMCommandService.this), stringBuilder.toString());
                    }
                } else {
                    FileLogger.logError(LogTag.of(this), "Invalid caller");
                }
                return rrc;
            }

            // This method and the four after it follow one pattern: a trusted caller gets the
            // AssistantActions result, any other caller gets null, so clients must handle a null
            // array.
            @Override
            public String[] getNamesAt(int feature) {
                if (CallerVerifier.isProcessTrusted(PIMCommandService.this.getApplicationContext())) {
                    return AssistantActions.getSummary(feature);
                }
                FileLogger.logError(LogTag.of(this), "Invalid caller");
                return null;
            }

            @Override
            public String[] getNamesForId(int accountId) {
                if (CallerVerifier.isProcessTrusted(PIMCommandService.this.getApplicationContext())) {
                    return AssistantActions.getAllInsights(accountId);
                }
                FileLogger.logError(LogTag.of(this), "Invalid caller");
                return null;
            }

            @Override
            public String[] filterNames(String[] names) {
                if (CallerVerifier.isProcessTrusted(PIMCommandService.this.getApplicationContext())) {
                    return AssistantActions.executeCommand(names);
                }
                FileLogger.logError(LogTag.of(this), "Invalid caller");
                return null;
            }

            @Override
            public String[] resolveNames(String[] accountName) {
                if (CallerVerifier.isProcessTrusted(PIMCommandService.this.getApplicationContext())) {
                    return AssistantActions.executeAction(accountName);
                }
                FileLogger.logError(LogTag.of(this), "Invalid caller");
                return null;
            }

            @Override
            public String[] lookupNames(String[] names) {
                if (CallerVerifier.isProcessTrusted(PIMCommandService.this.getApplicationContext())) {
                    return AssistantActions.getInsights(names);
                }
                FileLogger.logError(LogTag.of(this), "Invalid caller");
                return null;
            }
        };
    }

    /**
     * Returns the static set itself, so anything added to it widens what fetchValues accepts for
     * every instance.
     */
    public static HashSet getSupportedCommands() {
        return supportedCommands;
    }

    public final void startBackgroundSetup() {
        SdkActivator.checkActivation();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Callers that omit IS_SDK_ACTIVATION_NEEDED, or set it to false, get the working binder
        // with no readiness check.
        if (!intent.getBooleanExtra("IS_SDK_ACTIVATION_NEEDED", false)) {
            return binder;
        }
        // Assumes the application context is an AppContext; readiness alone decides whether
        // activation is skipped.
        if (((AppContext) getApplicationContext()).isReadyForBackground()) {
            return binder;
        }
        // Activation is only kicked off here. The plain Binder returned implements none of the
        // command methods, so the client must bind again after setup to reach them.
        startBackgroundSetup();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("PIMCommandService -- App is not ready for background, but onBind is requested, ");
        stringBuilder.append("will return a dummy binder which is not alive");
        FileLogger.logWarning(LogTag.of(this), stringBuilder.toString());
        return new Binder();
    }

    /**
     * Matches commandName exactly against each known name in turn. The temp-file, trace and ADAL
     * branches report true once their call returns, "logStats" reports false without doing
     * anything, and the MSAL and phishing branches pass on their callee's result.
     */
    public boolean executeCommand(String commandName, Bundle requestBundle) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Executing command: ");
        stringBuilder.append(commandName);
        FileLogger.logInfo(LogTag.of(this), stringBuilder.toString());
        StringBuilder unknownCommandMessage;
        if ("clearTempFiles".equals(commandName)) {
            AppContext.getInstance().getTempFileManager().clearTemp();
            return true;
        } else if ("collectRunningTraces".equals(commandName)) {
            CrashReporter.saveRunningTrace(AppContext.getInstance());
            return true;
        } else if ("logStats".equals(commandName)) {
            return false;
        } else {
            if ("adalLogoutCommand".equals(commandName)) {
                new AdalLogout(AppContext.getInstance()).logout();
                return true;
            } else if ("msal_logout_command".equals(commandName)) {
                return logoutMsal(requestBundle);
            } else {
                if ("deletePhishingEmailsCommand".equals(commandName)) {
                    // Run with this app's own identity instead of the remote caller's
                    long ident = Binder.clearCallingIdentity();
                    boolean result = PhishingChecker.getInstance(AppContext.getInstance()).removePhishingEmails();
                    // Puts the remote caller's identity back once removal returns, so later work
                    // on this binder thread is attributed to the caller again.
                    Binder.restoreCallingIdentity(ident);
                    return result;
                }
                // Reached for any name without a branch above, whether it passed the
                // supportedCommands check or came from a direct call.
                unknownCommandMessage = new StringBuilder();
                unknownCommandMessage.append("Cannot identify command:");
                unknownCommandMessage.append(commandName);
                FileLogger.logInfo(LogTag.of(this), unknownCommandMessage.toString());
                return false;
            }
        }
    }

    /**
     * Passes the current AuthConfig's map when AgentRegistry has one, and null otherwise, together
     * with a fixed redirect URI. The boolean returned is MsalAuthService's logout result.
     */
    public final boolean logoutMsal(Bundle bundle) {
        Map config;
        AuthConfig authConfig = AgentRegistry.getCurrent();
        if (authConfig != null) {
            config = authConfig.getConfig();
        } else {
            config = null;
        }
        return MsalAuthService.getInstance(getApplicationContext()).logout(getApplicationContext(), bundle, "msauth://pim.example/SIGNATURE_HASH_PLACEHOLDER", config);
    }
}
