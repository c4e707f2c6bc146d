/*
 * Walks the user through checking a new account password as a series of dialogs that share one
 * arguments Bundle. showVerify fills the Bundle and shows a progress dialog, and its
 * onCreateDialog starts a VerifyTask held in the static runningTask. That task validates the
 * server settings with the new password in the background and turns the validation code into a
 * Result. onPostExecute dismisses the progress dialog, writes the result, the next step and a
 * message into the same Bundle, and shows a fresh dialog for that step. A certificate common-name
 * or hostname failure leads to a prompt whose Accept button runs the check again after recording
 * an exception for that name.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zalrenex.maas360.email.NotificationController;
import com.zalrenex.maas360.exchange.ExchangeService;

import java.net.CookieHandler;


/**
 * Helper class to abstract out the different steps and prompts when trying to change the login
 * password in the account settings.
 */
public class PasswordChangeDialog extends DialogFragment {

    /**
     * Used both as the log tag and as the fragment tag in showInternal. onPostExecute finds the
     * shown dialog through getDialogTag, which returns this same value.
     */
    public static final String TAG = "Gf";

    /**
     * Steps are stored in the Bundle as ordinals and read back with values()[ordinal], so
     * reordering the constants changes what a stored step means.
     */
    public enum Step {
        STEP_VERIFYING,
        STEP_INVALID_CN_OR_HOSTNAME_PROMPT,
        STEP_VERIFY_RESULT;

        /**
         * Returns a new array in declaration order, holding the same constants as values().
         */
        public static Step[] allSteps() {
            return new Step[]{STEP_VERIFYING, STEP_INVALID_CN_OR_HOSTNAME_PROMPT,
                STEP_VERIFY_RESULT};
        }
    }

    /**
     * Results are stored as ordinals under "result" in the same way, so their order must stay
     * fixed.
     */
    public enum Result {
        RESULT_OK,
        RESULT_INTERNAL_ERROR,
        RESULT_NO_CONNECTION,
        RESULT_CREDENTIALS_INCORRECT,
        RESULT_ACCESS_DENIED,
        RESULT_HOSTNAME_INVALID,
        RESULT_CN_INVALID,
        RESULT_LOGON_RESTRICTED;

        public static Result[] allResults() {
            return new Result[]{RESULT_OK, RESULT_INTERNAL_ERROR, RESULT_NO_CONNECTION,
                RESULT_CREDENTIALS_INCORRECT, RESULT_ACCESS_DENIED, RESULT_HOSTNAME_INVALID,
                RESULT_CN_INVALID, RESULT_LOGON_RESTRICTED};
        }
    }

    /**
     * Worker task for verifying the new password asynchronously.
     */
    public static class VerifyTask extends AsyncTask<Void, Void, Result> {

        /**
         * mArguments is the dialog's own arguments Bundle (passed in at creation), so what the
         * task writes into it is seen by the next dialog shown from it.
         */
        public Context mContext;
        public FragmentManager mFragmentManager;
        public Bundle mArguments;

        public VerifyTask(Context context, FragmentManager fragmentManager, Bundle arguments) {
            mContext = context;
            mFragmentManager = fragmentManager;
            mArguments = arguments;
        }

        /**
         * Only STEP_VERIFYING does any work. On the first run showVerify has not set "result", so
         * getInt gives 0, currentResult is RESULT_OK, and neither certificate-exception branch
         * below runs.
         */
        @Override
        public Result doInBackground(Void... dummy) {
            final Step step = Step.values()[mArguments.getInt("step")];
            final Result currentResult = Result.values()[mArguments.getInt("result")];

            switch (step) {
                case STEP_VERIFYING: {
                    final String password = mArguments.getString("password", "");
                    final EmailAccount account = mArguments.getParcelable("account");
                    final String invalidCNOrHostname =
                        mArguments.getString("invalidCNOrHostname", "");

                    // With no account nothing can be validated. RESULT_INTERNAL_ERROR later makes
                    // the OK button close the activity.
                    if (account == null) {
                        return Result.RESULT_INTERNAL_ERROR;
                    }
                    FileLogger.logInfo(TAG, "Password change request for account mId=" + account.id +
                        " mDelegateParentId=" + account.delegateParentId +
                        " email=" + account.emailAddress);

                    // Lets make sure that we are finding the primary account in case the account we have
                    // is delegate.
                    EmailAccount mainAccount;
                    // A delegate account is checked through its parent account's server settings.
                    // If the parent cannot be loaded, the task stops with RESULT_INTERNAL_ERROR.
                    if (account.hasDelegateParent()) {
                        mainAccount = account.getDelegateParent(mContext);
                        if (mainAccount == null) {
                            FileLogger.logError(TAG, "Primary account of account " + account.id + " not found, aborting");
                            return Result.RESULT_INTERNAL_ERROR;
                        }
                    } else {
                        mainAccount = account;
                    }
                    FileLogger.logInfo(TAG, "The main account is mId=" + mainAccount.id +
                        " mDelegateParentId=" + mainAccount.delegateParentId +
                        " email=" + mainAccount.emailAddress);
                    ReaderOptions options = new ReaderOptions();
                    AccountConfig incomingAccountConfig = mainAccount.getIncomingServer(mContext);
                    AccountConfig outgoingAccountConfig = mainAccount.getOutgoingServer(mContext);
                    // The new password is set only on these in-memory configs; it is saved only
                    // after the check succeeds.
                    incomingAccountConfig.password = password;
                    outgoingAccountConfig.password = password;

                    // When the default cookie handler is a CookieStoreManager, all its cookies are
                    // cleared, so validation runs without earlier cookies.
                    CookieHandler cookieHandler = CookieHandler.getDefault();
                    boolean cookieHandlerIsCookieStoreManager = cookieHandler instanceof CookieStoreManager;
                    if (cookieHandlerIsCookieStoreManager) {
                        ((CookieStoreManager)cookieHandler).clearAllCookies();
                    }

                    // currentResult comes from the previous round. After the user accepts the
                    // prompt it is RESULT_CN_INVALID or RESULT_HOSTNAME_INVALID, and
                    // invalidCNOrHostname was saved by the earlier run. The matching
                    // certificate-store row or hostname entry is then stored with status 1 before
                    // validation is tried again.
                    if (currentResult == Result.RESULT_CN_INVALID && !TextUtils.isEmpty(invalidCNOrHostname)) {
                        // Certificate validation failed with CN invalid, we are trying to just accept
                        // the common name exception.
                        ContentValues cv = new ContentValues();
                        cv.put("status", Integer.valueOf(1));
                        mContext.getContentResolver()
                            .update(Account2.CertStore.CONTENT_URI, cv,
                                "commonName=?",
                                new String[]{invalidCNOrHostname});
                    } else if (currentResult == Result.RESULT_HOSTNAME_INVALID && !TextUtils.isEmpty(invalidCNOrHostname)) {
                        // Certificate validation failed with hostname invalid, we are trying to just accept
                        // the hostname exception.
                        Account2.HostnameStore.store(mContext, invalidCNOrHostname,
                            1);
                    }
                    // Accounts with a reserved id send no email address to the validation.
                    String emailAddress = mainAccount.isReservedId() ? null :
                        mainAccount.emailAddress;
                    Bundle validation = options.onInitialSync(incomingAccountConfig,
                        mContext, emailAddress);
                    // Mapping of codes: 7 and -1 mean success; 5 gives
                    // RESULT_CREDENTIALS_INCORRECT; 14 gives RESULT_ACCESS_DENIED; 25 gives
                    // RESULT_LOGON_RESTRICTED; 10 and 18 give the certificate results; any other
                    // code gives RESULT_NO_CONNECTION.
                    int resultCode = validation.getInt("validate_result_code");
                    FileLogger.logInfo(TAG, "Result for validation was " + resultCode);

                    switch (resultCode) {
                        case 7:
                        case -1: {
                            // Only on success are the incoming and outgoing configs written back
                            // with the new password.
                            incomingAccountConfig.update(mContext,
                                incomingAccountConfig.toContentValues());
                            outgoingAccountConfig.update(mContext,
                                outgoingAccountConfig.toContentValues());
                            // Ok. Everything is fine.

                            // See if there is any additional work to be done in light of the password being changed.
                            CookieRepository accountCookieJar = ExchangeServiceBase.getCookieStore();
                            // Validation cookies are moved to the id of the account that was
                            // passed in, which may be a delegate rather than mainAccount.
                            if (cookieHandlerIsCookieStoreManager) {
                                ((CookieStoreManager) cookieHandler)
                                    .moveValidationCookies(account.id);
                            }
                            boolean hasCookieJarForAccount =
                                accountCookieJar != null && (accountCookieJar instanceof AccountCookieJar);
                            if (hasCookieJarForAccount) {
                                ((AccountCookieJar) accountCookieJar).clearCookies(account.id);
                            }
                            // After a successful change, auth failures are reset, the auth
                            // notification is cancelled and sync is restarted for the main
                            // account.
                            mainAccount.resetAuthFailures(mContext);
                            NotificationController.getInstance(mContext).
                                cancelAuthNotification(mainAccount.id);
                            ExchangeService.restartAccountSync(mContext, mainAccount.id,
                                false,
                                false);
                            // The same cookie, failure, notification and sync reset is repeated
                            // for each delegate of the main account.
                            for (EmailAccount delegate : mainAccount.getDelegates(mContext)) {
                                if (hasCookieJarForAccount) {
                                    ((AccountCookieJar) accountCookieJar).clearCookies(delegate.id);
                                }
                                delegate.resetAuthFailures(mContext);
                                NotificationController.getInstance(mContext).
                                    cancelAuthNotification(delegate.id);
                                ExchangeService.restartAccountSync(mContext,
                                    delegate.id, false, false);
                            }
                            return Result.RESULT_OK;
                        }
                        case 5:
                            return Result.RESULT_CREDENTIALS_INCORRECT;
                        case 14:
                            return Result.RESULT_ACCESS_DENIED;
                        case 25:
                            return Result.RESULT_LOGON_RESTRICTED;
                        case 10:
                            // The failing name from the validation Bundle is saved in the shared
                            // arguments, so the prompt's Accept can hand it back to the branch at
                            // the top of this case.
                            mArguments.putString("invalidCNOrHostname",
                                    (String) validation.getSerializable("validate_error_exception"));
                            return Result.RESULT_CN_INVALID;
                        case 18:
                            mArguments.putString("invalidCNOrHostname",
                                    (String) validation.getSerializable("validate_error_exception"));
                            return Result.RESULT_HOSTNAME_INVALID;
                        default:
                            return Result.RESULT_NO_CONNECTION;
                    }
                }
                // Steps other than STEP_VERIFYING produce no result here.
                default:
                    return null;
            }
        }

        /**
         * Runs on the main thread once the background work ends. A task that onCancel has
         * cancelled returns here without touching any dialog.
         */
        @Override
        public void onPostExecute(final Result result) {
            FileLogger.logInfo(TAG, "onPostExecute result=" + result);
            if (isCancelled()) {
                return;
            }
            try {
                // The progress dialog is looked up through mFragmentManager, which setActivity may
                // have replaced, and dismissed before the next dialog is shown.
                final DialogFragment dialog =
                    (DialogFragment) mFragmentManager.findFragmentByTag(
                        PasswordChangeDialog.getDialogTag());
                dialog.dismiss();

                final Step step = Step.values()[mArguments.getInt("step")];
                mArguments.putInt("result", result.ordinal());
                switch (step) {
                    case STEP_VERIFYING: {
                        // Example: code 18 maps to RESULT_HOSTNAME_INVALID, so the next step is
                        // the certificate prompt. Every other result moves to STEP_VERIFY_RESULT.
                        if (result == Result.RESULT_CN_INVALID || result == Result.RESULT_HOSTNAME_INVALID) {
                            mArguments.putInt("step", Step.STEP_INVALID_CN_OR_HOSTNAME_PROMPT
                                    .ordinal());
                        } else {
                            mArguments.putInt("step", Step.STEP_VERIFY_RESULT.ordinal());
                        }

                        // A message is set only for these results. For RESULT_INTERNAL_ERROR and
                        // the certificate results, the Bundle keeps its earlier message.
                        switch (result) {
                            case RESULT_OK:
                                mArguments.putString("message",
                                    mContext.getString(R.string.change_password_success));
                                break;
                            case RESULT_CREDENTIALS_INCORRECT:
                                mArguments.putString("message",
                                    mContext.getString(R.string.change_password_failed_credentials_incorrect));
                                break;
                            case RESULT_NO_CONNECTION:
                                // Can't connect to the server.
                                mArguments.putString("message",
                                    mContext.getString(R.string.configure_account_error_no_connection));
                                break;
                            case RESULT_ACCESS_DENIED:
                                mArguments.putString("message",
                                    mContext.getString(R.string.configure_account_error_access_denied));
                                break;
                            case RESULT_LOGON_RESTRICTED:
                                mArguments.putString("message",
                                    mContext.getString(R.string.logon_hours_sync_blocked_error));
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // A new dialog is built from the updated Bundle; its step decides which dialog
                // onCreateDialog creates.
                PasswordChangeDialog.show(mFragmentManager, mArguments);
            } catch (Exception e) {
                FileLogger.logError(TAG, e);
            }
            // runningTask is cleared in every case that reaches here, so the next verifying dialog
            // starts a fresh task instead of reusing this one.
            PasswordChangeDialog.setRunningTask(null);
        }

        /**
         * Points a running task at the FragmentManager of a newly created dialog, so onPostExecute
         * dismisses and shows dialogs there.
         */
        public void setActivity(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }
    }

    /**
     * Static and shared by every instance of this dialog, so a recreated dialog finds the task
     * already running; null means no task.
     */
    public static PasswordChangeDialog.VerifyTask runningTask = null;

    public static String getDialogTag() {
        return TAG;
    }

    public static void setRunningTask(PasswordChangeDialog.VerifyTask mRunningTask) {
        PasswordChangeDialog.runningTask = mRunningTask;
    }

    /**
     * Re-shows a dialog with an existing Bundle; used by the task and by the prompt's Accept
     * button.
     */
    public static void show(FragmentManager fragmentManager, Bundle args) {
        PasswordChangeDialog.showInternal(fragmentManager, args);
    }

    /**
     * Shows a progress dialog and asynchronously verifies the account credentials with the new
     * password.
     *
     * @param context   Context to use
     * @param fragmentManager to show the dialog in
     * @param account     Account being modified
     * @param newPassword New password to use
     */

    public static void showVerify(final Context context,
        final FragmentManager fragmentManager,
        final EmailAccount account, final String newPassword) {
        // Builds the first Bundle. "result" is left unset, so later reads of it return 0.
        Bundle args = new Bundle();
        args.putParcelable("account", account);
        args.putString("password", newPassword);
        args.putInt("step", Step.STEP_VERIFYING.ordinal());
        args.putString("message",
            context.getString(R.string.change_password_progress));
        showInternal(fragmentManager, args);
    }

    /**
     * Creates a new fragment for every step, under the fixed tag that onPostExecute searches for.
     */
    private static void showInternal(final FragmentManager fragmentManager, Bundle args) {
        PasswordChangeDialog dialog = new PasswordChangeDialog();
        dialog.setArguments(args);
        dialog.show(fragmentManager, TAG);
    }

    /**
     * Builds the dialog for the step stored in the arguments. It returns null when the fragment
     * has no activity.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String message = getArguments().getString("message");
        final Step step = Step.values()[getArguments().getInt("step")];

        final Activity activity = getActivity();

        FileLogger.logInfo(TAG, "onCreateDialog step=" + step + " message=" + message);
        if (activity == null) {
            return null;
        }

        // default is placed before STEP_VERIFYING so that it falls through to the progress dialog.
        switch (step) {
            default:
                // fall through
            case STEP_VERIFYING: {
                ProgressDialog alertDialog = new ProgressDialog(activity);
                alertDialog.setIndeterminate(true);
                alertDialog.setMessage(message);
                // Neither the fragment nor the dialog can be cancelled, so back presses and
                // outside touches leave the progress dialog in place.
                setCancelable(false);
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);

                // When a task already exists, for example after the dialog is recreated, it is
                // reused and rebound rather than starting a second validation.
                if (runningTask == null) {
                    runningTask = new PasswordChangeDialog.VerifyTask(activity.getApplicationContext(),
                        getFragmentManager(), getArguments());
                    runningTask.execute();
                } else {
                    runningTask.setActivity(getFragmentManager());
                }

                return alertDialog;
            }
            // The prompt's last line depends on the stored result: common-name text for
            // RESULT_CN_INVALID, hostname text otherwise.
            case STEP_INVALID_CN_OR_HOSTNAME_PROMPT: {
                final Result result =
                    Result.values()[getArguments().getInt("result")];
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(getString(R.string.cert_verification_error_title));
                builder.setMessage(getString(R.string.cert_verification_error_body) + "\n\n" +
                    getString(result == Result.RESULT_CN_INVALID ?
                        R.string.cert_verification_error_cn
                        : R.string.cert_verification_error_hostname));
                builder.setCancelable(false);
                setCancelable(false);
                builder.setPositiveButton(R.string.accept,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Accept the CN/hostname exception and see if the validation can succeed.
                            getArguments().putInt("step", Step.STEP_VERIFYING.ordinal());
                            PasswordChangeDialog.show(getFragmentManager(), getArguments());
                        }
                    });
                // Reject has no listener, so the dialog closes and no new check is run.
                builder.setNegativeButton(R.string.reject, null);
                return builder.create();
            }
            // OK closes the activity only for success or an internal error. Other results leave it
            // open so the user can try another password.
            case STEP_VERIFY_RESULT:
                final Result result = Result.values()[getArguments().getInt("result")];

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setCancelable(false);
                setCancelable(false);
                builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (result == Result.RESULT_INTERNAL_ERROR
                                || result == Result.RESULT_OK) {
                                activity.finish();
                            }
                        }
                    });
                return builder.create();
        }
    }

    /**
     * Cancelling during verification stops the task and clears runningTask. cancel(true) makes
     * onPostExecute return early.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        final Bundle arguments = getArguments();
        final Step step = Step.values()[arguments.getInt("step")];
        if (step == Step.STEP_VERIFYING && runningTask != null) {
            runningTask.cancel(true);
            runningTask = null;
        }
        super.onCancel(dialog);
    }
}
