/*
 * Runs account setup as a chain of dialogs whose whole state lives in one argument Bundle: the
 * inputs, "step", "result" and "message". The static show methods fill a Bundle and show a new
 * fragment under one shared tag. onCreateDialog builds the dialog for the current step, and for
 * the configuring and resetting steps it starts the one static ConfigureTask, or points a running
 * task at the new FragmentManager. When the task finishes, it dismisses the fragment found by tag,
 * rewrites step, result and message in the same Bundle, and shows a fresh dialog from it. Steps
 * and results are stored as enum ordinals, so the declaration order of both enums must stay fixed.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zalrenex.maas360.email.NotificationController;
import com.zalrenex.maas360.email.activity.ConfigureAccountActivity;
import com.zalrenex.maas360.emailcommon.pendingconfiguration.PendingConfigurationInfo;
import com.zalrenex.maas360.exchange.ExchangeService;
import com.zalrenex.maas360.exchange.service.AccountConfigurationService;

public class ConfigureAccountDialog extends DialogFragment {
    /**
     * Serves both as the fragment tag and as the log tag; onPostExecute relies on it to find the
     * dialog currently showing.
     */
    public static final String TAG = "pj";
    /**
     * Static, so a fragment recreated by the FragmentManager rejoins the running task instead of
     * starting a second one; it is cleared in onPostExecute and in onCancel, and onCreateDialog
     * only starts a task while it is null.
     */
    public static ConfigureTask configTask;

    /**
     * Stored in the Bundle under "result" as an ordinal and read back with Result.values(), so
     * adding or reordering constants changes what stored values mean.
     */
    public enum Result {
        RESULT_OK,
        RESULT_ERROR,
        RESULT_NO_CONNECTION,
        RESULT_CREDENTIALS_INCORRECT,
        RESULT_CREDENTIALS_REQUIRED,
        RESULT_HOSTNAME_INVALID,
        RESULT_CN_INVALID,
        RESULT_ACCESS_DENIED,
        RESULT_APPROVE_REQUESTED,
        RESULT_LOGON_RESTRICTED,
        RESULT_USERNAME_INVALID;

        /**
         * Lists the constants in declaration order, the same order as values(), as a new array on
         * each call.
         */
        public static Result[] getAll() {
            return new Result[]{RESULT_OK, RESULT_ERROR, RESULT_NO_CONNECTION, RESULT_CREDENTIALS_INCORRECT, RESULT_CREDENTIALS_REQUIRED, RESULT_HOSTNAME_INVALID, RESULT_CN_INVALID, RESULT_ACCESS_DENIED, RESULT_APPROVE_REQUESTED, RESULT_LOGON_RESTRICTED, RESULT_USERNAME_INVALID};
        }
    }

    /**
     * Stored under "step" as an ordinal; onCreateDialog and both task callbacks branch on it.
     */
    public enum Step {
        STEP_CONFIGURING,
        STEP_CONFIGURE_RESULT,
        STEP_INVALID_CN_OR_HOSTNAME_PROMPT,
        STEP_CONFIGURATION_IN_PROGRESS_MESSAGE,
        STEP_RESETTING,
        STEP_RESET_RESULT;

        /**
         * Same order as values(); a new array is built on each call.
         */
        public static Step[] getAll() {
            return new Step[]{STEP_CONFIGURING, STEP_CONFIGURE_RESULT, STEP_INVALID_CN_OR_HOSTNAME_PROMPT, STEP_CONFIGURATION_IN_PROGRESS_MESSAGE, STEP_RESETTING, STEP_RESET_RESULT};
        }
    }

    /**
     * Holds the fragment's own argument Bundle, not a copy, so the keys it writes in
     * doInBackground and onPostExecute are seen by the fragment and by the next dialog shown from
     * it.
     */
    public static class ConfigureTask extends AsyncTask<Void, Void, Result> {
        public Bundle arguments;
        public Context context;
        public FragmentManager fragmentManager;

        public ConfigureTask(Context context, FragmentManager fragmentManager, Bundle arguments) {
            this.context = context;
            this.fragmentManager = fragmentManager;
            this.arguments = arguments;
        }

        /**
         * Called when a recreated fragment finds this task still running, so that onPostExecute
         * dismisses and shows dialogs through the current manager.
         */
        public void setFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        @Override
        public Result doInBackground(Void... params) {
            Step step = Step.values()[this.arguments.getInt("step")];
            // On a first attempt the Bundle has no "result" key and getInt returns 0, which is
            // RESULT_OK, so both accepted values on the lines below are null; only a retry started
            // from the certificate prompt carries RESULT_CN_INVALID or RESULT_HOSTNAME_INVALID
            // here.
            Result result = Result.values()[this.arguments.getInt("result")];
            switch (step) {
                case STEP_CONFIGURING:
                    String emailAddress = this.arguments.getString("email", "");
                    String userName = this.arguments.getString("username", "");
                    String domain = this.arguments.getString("domain", "");
                    String password = this.arguments.getString("password", "");
                    // authType is only used when a pending configuration record is created below;
                    // it is not passed to configureAccount.
                    String authType = this.arguments.getString("authType", "PASSWORD");
                    String serverAddress = this.arguments.getString("address", "");
                    // The certificate values have no default and may be null when the caller
                    // passed none.
                    String certAlias = this.arguments.getString("certAlias");
                    String certPassword = this.arguments.getString("certPassword");
                    byte[] certData = this.arguments.getByteArray("certData");
                    String certPasscode = this.arguments.getString("certPasscode");
                    String invalidCNOrHostname = this.arguments.getString("invalidCNOrHostname", "");
                    // SSL is on unless the caller stored false.
                    boolean ssl = this.arguments.getBoolean("useSsl", true);
                    boolean useAzureSSO = this.arguments.getBoolean("useAzureSSO", false);
                    String azureClientId = this.arguments.getString("azureClientId");
                    String azureResourceEndpoint = this.arguments.getString("azureResourceEndpoint");
                    // After the user accepted an invalid certificate, the rejected value is passed on with the retry
                    String acceptedInvalidCN = result == Result.RESULT_CN_INVALID ? invalidCNOrHostname : null;
                    String acceptedInvalidHostname = result == Result.RESULT_HOSTNAME_INVALID ? invalidCNOrHostname : null;
                    AccountConfigurationService.AccountResult accountResult = AccountConfigurationService.configureAccount(this.context, serverAddress, emailAddress, userName, domain, password, ssl, certAlias, certPassword, certData, certPasscode, acceptedInvalidCN, acceptedInvalidHostname, useAzureSSO, azureClientId, azureResourceEndpoint);
                    // Maps the service outcome to a Result for the UI; any outcome not listed
                    // falls to RESULT_NO_CONNECTION.
                    switch (accountResult.result) {
                        case OK:
                            // On success any pending configuration is cleared and account
                            // notifications are cancelled before the device approval call.
                            PendingConfigurationInfo.setPendingConfigurationInfo(this.context, null);
                            NotificationController.getInstance(this.context).cancelAllAccounts();
                            try {
                                // A failing approval call is only logged; the method still reports
                                // RESULT_OK.
                                SecureEmailProvider.approveDevice(this.context, emailAddress, ExchangeService.getAccountIdentifier(this.context, emailAddress), true);
                            } catch (Exception e) {
                                FileLogger.logError(ConfigureAccountDialog.getDialogTag(), e);
                            }
                            return Result.RESULT_OK;
                        case INVALID_HOSTNAME:
                            // The server's message is saved in the shared Bundle; if the user
                            // accepts in the prompt, the retry reads it back under
                            // "invalidCNOrHostname" and passes it as the accepted hostname.
                            this.arguments.putString("invalidCNOrHostname", accountResult.message);
                            return Result.RESULT_HOSTNAME_INVALID;
                        case INVALID_CN:
                            // Same as for the hostname; on retry the stored value is passed as the
                            // accepted CN.
                            this.arguments.putString("invalidCNOrHostname", accountResult.message);
                            return Result.RESULT_CN_INVALID;
                        case ACCESS_DENIED:
                            try {
                                // Only a return value of 1 leads to an approval request; any other
                                // value, or an exception, ends in RESULT_ACCESS_DENIED.
                                if (SecureEmailProvider.approveDevice(this.context, emailAddress, ExchangeService.getAccountIdentifier(this.context, emailAddress), false) == 1) {
                                    PendingConfigurationInfo pending = PendingConfigurationInfo.getPendingConfigurationInfo(this.context);
                                    // An existing pending record is reused as it is, and only its
                                    // state is changed; a new record is filled from the current
                                    // arguments only when none is stored.
                                    if (pending == null) {
                                        pending = new PendingConfigurationInfo();
                                        pending.mServerAddress = serverAddress;
                                        pending.mEmailAddress = emailAddress;
                                        pending.mSsl = ssl;
                                        pending.mUserName = userName;
                                        pending.mDomain = domain;
                                        pending.mPassword = password;
                                        pending.mCertAlias = certAlias;
                                        pending.mCertPassword = certPassword;
                                        pending.mCertData = certData;
                                        pending.mCertPasscode = certPasscode;
                                        pending.mAuthType = authType;
                                        pending.mUseAzureSSO = useAzureSSO;
                                        pending.mAzureClientId = azureClientId;
                                        pending.mAzureResourceEndpoint = azureResourceEndpoint;
                                    }
                                    pending.mState = 2;
                                    PendingConfigurationInfo.setPendingConfigurationInfo(this.context, pending);
                                    // Schedules a later configuration attempt in the background,
                                    // passing 120000.
                                    AccountConfigurationService.scheduleBackgroundConfiguration(this.context, 120000);
                                    return Result.RESULT_APPROVE_REQUESTED;
                                }
                            } catch (Exception e2) {
                                FileLogger.logError(ConfigureAccountDialog.getDialogTag(), e2);
                            }
                            return Result.RESULT_ACCESS_DENIED;
                        case CREDENTIALS_INCORRECT:
                            return Result.RESULT_CREDENTIALS_INCORRECT;
                        case CREDENTIALS_REQUIRED:
                            return Result.RESULT_CREDENTIALS_REQUIRED;
                        case INVALID_USERNAME:
                            return Result.RESULT_USERNAME_INVALID;
                        case LOGON_RESTRICTED:
                            return Result.RESULT_LOGON_RESTRICTED;
                        default:
                            return Result.RESULT_NO_CONNECTION;
                    }
                case STEP_RESETTING:
                    // Resetting only drops the stored pending configuration and always reports
                    // RESULT_OK.
                    PendingConfigurationInfo.setPendingConfigurationInfo(this.context, null);
                    return Result.RESULT_OK;
                default:
                    // The other steps are never given to a task, since onCreateDialog only starts
                    // one for the configuring and resetting steps.
                    return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            // Runs on the main thread after doInBackground returns.
            FileLogger.logInfo(ConfigureAccountDialog.getDialogTag(), "onPostExecute result=" + result);
            // A cancelled task shows nothing; onCancel has already cleared configTask in that
            // case.
            if (!isCancelled()) {
                // The labeled block lets the credential cases jump past showDialog while still
                // reaching setConfigTask(null) below.
                showResult:
                {
                    try {
                        // The progress dialog is found by the shared tag in the current manager.
                        // If none is registered, dismiss throws, the catch below logs it and no
                        // next dialog is shown, but configTask is still cleared.
                        DialogFragment dialog = (DialogFragment) this.fragmentManager.findFragmentByTag(ConfigureAccountDialog.getDialogTag());
                        dialog.dismiss();
                        Step step = Step.values()[this.arguments.getInt("step")];
                        // The result is stored so that the next dialog and a possible retry in
                        // doInBackground can read it.
                        this.arguments.putInt("result", result.ordinal());
                        switch (step) {
                            case STEP_CONFIGURING:
                                // A certificate mismatch leads to the prompt; for example,
                                // RESULT_CN_INVALID sets STEP_INVALID_CN_OR_HOSTNAME_PROMPT, and
                                // accepting there sets step back to STEP_CONFIGURING with the
                                // result still RESULT_CN_INVALID. Every other result leads to the
                                // plain result dialog.
                                if (result == Result.RESULT_CN_INVALID || result == Result.RESULT_HOSTNAME_INVALID) {
                                    this.arguments.putInt("step", Step.STEP_INVALID_CN_OR_HOSTNAME_PROMPT.ordinal());
                                } else {
                                    this.arguments.putInt("step", Step.STEP_CONFIGURE_RESULT.ordinal());
                                }
                                // Sets the text for the result dialog. RESULT_ERROR and the two
                                // certificate results leave "message" as it was; the prompt builds
                                // its own text.
                                switch (result) {
                                    case RESULT_OK:
                                        this.arguments.putString("message", this.context.getString(R.string.configure_account_configured_successfully));
                                        break;
                                    case RESULT_NO_CONNECTION:
                                        this.arguments.putString("message", this.context.getString(R.string.configure_account_error_no_connection));
                                        break;
                                    case RESULT_CREDENTIALS_INCORRECT:
                                        // The activity handles this itself, no result dialog follows
                                        ((ConfigureAccountActivity) dialog.getActivity()).showCredentialsError();
                                        break showResult;
                                    case RESULT_CREDENTIALS_REQUIRED:
                                        ((ConfigureAccountActivity) dialog.getActivity()).showCertificatePasswordPrompt();
                                        break showResult;
                                    case RESULT_ACCESS_DENIED:
                                        this.arguments.putString("message", this.context.getString(R.string.configure_account_error_access_denied));
                                        break;
                                    case RESULT_APPROVE_REQUESTED:
                                        // Puts the account's email address into the approval text.
                                        this.arguments.putString("message", String.format(this.context.getString(R.string.configure_account_approval_needed), new Object[]{this.arguments.getString("email")}));
                                        break;
                                    case RESULT_LOGON_RESTRICTED:
                                        this.arguments.putString("message", this.context.getString(R.string.logon_hours_sync_blocked_error));
                                        break;
                                    case RESULT_USERNAME_INVALID:
                                        this.arguments.putString("message", this.context.getString(R.string.configure_account_error_username_invalid));
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case STEP_RESETTING:
                                // A reset always leads to the reset result dialog with the done
                                // text, whatever the task returned.
                                this.arguments.putInt("step", Step.STEP_RESET_RESULT.ordinal());
                                this.arguments.putString("message", this.context.getString(R.string.configure_account_certificate_reset_done));
                                break;
                            default:
                                break;
                        }
                        // Shows a new fragment built from the same rewritten Bundle.
                        ConfigureAccountDialog.showDialog(this.fragmentManager, this.arguments);
                    } catch (Exception e) {
                        FileLogger.logError(ConfigureAccountDialog.getDialogTag(), e);
                    }
                }
                // Clearing the static task lets the next configuring or resetting dialog start a
                // fresh one.
                ConfigureAccountDialog.setConfigTask(null);
            }
        }
    }

    public static void setConfigTask(ConfigureTask task) {
        configTask = task;
    }

    /**
     * Packs every input into a new Bundle with step STEP_CONFIGURING. No "result" is stored, so
     * the task's first run reads RESULT_OK and sends no accepted CN or hostname.
     */
    public static void showConfiguringDialog(Context context, FragmentManager fragmentManager, String serverAddress, boolean ssl, String emailAddress, String userName, String domain, String password, String authType, String certAlias, String certPassword, byte[] certData, String certPasscode, boolean useAzureSSO, String azureClientId, String azureResourceEndpoint) {
        Bundle bundle = new Bundle();
        bundle.putString("email", emailAddress);
        bundle.putString("address", serverAddress);
        bundle.putString("username", userName);
        bundle.putString("domain", domain);
        bundle.putString("password", password);
        bundle.putString("authType", authType);
        bundle.putString("certAlias", certAlias);
        bundle.putString("certPassword", certPassword);
        bundle.putByteArray("certData", certData);
        bundle.putString("certPasscode", certPasscode);
        bundle.putBoolean("useSsl", ssl);
        bundle.putBoolean("useAzureSSO", useAzureSSO);
        bundle.putString("azureClientId", azureClientId);
        bundle.putString("azureResourceEndpoint", azureResourceEndpoint);
        bundle.putInt("step", Step.STEP_CONFIGURING.ordinal());
        bundle.putString("message", context.getString(R.string.configure_account_configuring));
        showFragment(fragmentManager, bundle);
    }

    /**
     * The Bundle holds only step and message; the task for this step just clears the pending
     * configuration.
     */
    public static void showResettingDialog(Context context, FragmentManager fragmentManager) {
        Bundle bundle = new Bundle();
        bundle.putInt("step", Step.STEP_RESETTING.ordinal());
        bundle.putString("message", context.getString(R.string.configure_account_certificate_reset_progress));
        showFragment(fragmentManager, bundle);
    }

    /**
     * Shows the caller's message with OK and reset buttons; no task runs for this step.
     */
    public static void showConfigurationInProgressDialog(Context context, FragmentManager fragmentManager, String emailAddress, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("email", emailAddress);
        bundle.putInt("step", Step.STEP_CONFIGURATION_IN_PROGRESS_MESSAGE.ordinal());
        bundle.putString("message", message);
        showFragment(fragmentManager, bundle);
    }

    /**
     * Each call creates a new fragment that shares the one tag; closing the previous dialog is
     * left to the caller, as onPostExecute does with dismiss.
     */
    private static void showFragment(FragmentManager fragmentManager, Bundle arguments) {
        DialogFragment dialog = new ConfigureAccountDialog();
        dialog.setArguments(arguments);
        dialog.show(fragmentManager, TAG);
    }

    /**
     * Used by the task and by the dialog buttons to show whatever step the given Bundle now holds.
     */
    public static void showDialog(FragmentManager fragmentManager, Bundle arguments) {
        showFragment(fragmentManager, arguments);
    }

    public static String getDialogTag() {
        return TAG;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");
        Step step = Step.values()[getArguments().getInt("step")];
        Activity activity = getActivity();
        FileLogger.logInfo(TAG, "onCreateDialog step=" + step + " message=" + message);
        // Without an attached activity no dialog is built, and for the progress steps no task is
        // started either.
        if (activity == null) {
            return null;
        }
        AlertDialog.Builder builder;
        switch (step) {
            case STEP_CONFIGURING:
            case STEP_RESETTING:
                ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(message);
                // Both the fragment and the dialog are made non-cancelable, so back presses and
                // outside touches cannot close the progress dialog.
                setCancelable(false);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                // The task gets the application context and this fragment's own arguments Bundle,
                // so its later writes land in these arguments.
                if (configTask == null) {
                    configTask = new ConfigureTask(activity.getApplicationContext(), getFragmentManager(), getArguments());
                    configTask.execute(new Void[0]);
                } else {
                    // A task already running keeps its Bundle; only its FragmentManager is
                    // replaced.
                    configTask.setFragmentManager(getFragmentManager());
                }
                return progressDialog;
            case STEP_CONFIGURE_RESULT:
            case STEP_RESET_RESULT:
                Result result = Result.values()[getArguments().getInt("result")];
                builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setCancelable(false);
                setCancelable(false);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is closed only for RESULT_OK or RESULT_APPROVE_REQUESTED.
                        // For example, RESULT_OK with STEP_CONFIGURE_RESULT finishes the activity.
                        // RESULT_OK with STEP_RESET_RESULT finishes it only when it is a
                        // ConfigureAccountActivity. Every other result only closes the dialog.
                        if (result == Result.RESULT_APPROVE_REQUESTED || result == Result.RESULT_OK) {
                            if (step != Step.STEP_RESET_RESULT || activity instanceof ConfigureAccountActivity) {
                                if (result == Result.RESULT_OK || result == Result.RESULT_APPROVE_REQUESTED
                                        || step == Step.STEP_RESET_RESULT && activity instanceof ConfigureAccountActivity) {
                                    activity.finish();
                                }
                                return;
                            }
                        }
                    }
                });
                return builder.create();
            case STEP_INVALID_CN_OR_HOSTNAME_PROMPT:
                Result result2 = Result.values()[getArguments().getInt("result")];
                builder = new AlertDialog.Builder(activity);
                builder.setTitle(getString(R.string.cert_verification_error_title));
                // Joins the general body with the CN-specific or the hostname-specific text,
                // chosen by the stored result.
                builder.setMessage(getString(R.string.cert_verification_error_body) + "\n\n" + (result2 == Result.RESULT_CN_INVALID ? getString(R.string.cert_verification_error_cn) : getString(R.string.cert_verification_error_hostname)));
                builder.setCancelable(false);
                setCancelable(false);
                UntrustedCertPolicy untrustedCertHandlingConfig = null;
                // If reading the policy throws, the error is logged and the policy stays null.
                try {
                    untrustedCertHandlingConfig = AccountAuthStore.getInstance(false).getPimAppConfig().getUntrustedCertHandlingConfig();
                } catch (AuthException2 e) {
                    FileLogger.logError(TAG, e);
                }
                // Only the PROMPT policy offers Accept and Reject. Otherwise a lone OK button
                // closes the dialog and no retry happens.
                if (untrustedCertHandlingConfig == null || untrustedCertHandlingConfig != UntrustedCertPolicy.PROMPT) {
                    builder.setPositiveButton(R.string.ok, null);
                } else {
                    builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Accepting goes back to the configuring step with "result" and
                            // "invalidCNOrHostname" unchanged, so the new task passes the rejected
                            // value on as accepted.
                            getArguments().putInt("step", Step.STEP_CONFIGURING.ordinal());
                            ConfigureAccountDialog.showDialog(getFragmentManager(), getArguments());
                        }
                    });
                    builder.setNegativeButton(R.string.reject, null);
                }
                return builder.create();
            case STEP_CONFIGURATION_IN_PROGRESS_MESSAGE:
                builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setCancelable(false);
                setCancelable(false);
                builder.setPositiveButton(R.string.ok, null);
                // The reset button turns the same Bundle into the resetting step, with the
                // progress text; showing it starts a task in onCreateDialog.
                builder.setNegativeButton(R.string.configure_account_certificate_reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getArguments().putInt("step", Step.STEP_RESETTING.ordinal());
                        getArguments().putString("message", activity.getString(R.string.configure_account_certificate_reset_progress));
                        ConfigureAccountDialog.showDialog(getFragmentManager(), getArguments());
                    }
                });
                return builder.create();
            default:
                return null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A running task is only cancelled from the configuring step; cancel(true) may interrupt
        // it, and clearing the field lets a later dialog start a new task.
        if (Step.values()[getArguments().getInt("step")] == Step.STEP_CONFIGURING && configTask != null) {
            configTask.cancel(true);
            configTask = null;
        }
        super.onCancel(dialog);
    }
}
