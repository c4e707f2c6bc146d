package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.zalrenex.maas360.email.Controller;

import java.util.ArrayList;

/**
 * Manage a modal dialog displaying progress, results, and prompts related to the account deletion process.
 * 
 * There are three steps to account deletion (see DeleteStep) which are done in a modal dialog DeleteAccountDialog.
 * The dialog is used to present a deletion confirmation prompt, a deletion progress indicator, and a result
 * message. There is an "in-between" async task DeleteTask which handles performing the deletion in the
 * background while the non-cancelable progress dialog is shown. This task holds a reference to the dialog's
 * fragment manager which allows it to re-create the dialog when the progress dialog is re-created. All other
 * information needed to accomplish this is stored in bundled arguments.
 * 
 * Confirmation ---> Progress --- > Result
 *    Dialog         Task            Dialog
 */
public class DeleteAccountDialog extends androidx.fragment.app.DialogFragment {
    /**
     * Every step shows its fragment under this one tag. onPostExecute uses the same tag to find
     * the progress dialog again.
     */
    public static final String TAG = "dt";

    /**
     * Static, so it outlives re-created dialogs. While non-null, STEP_DELETING re-attaches to it
     * instead of deleting a second time. onPostExecute clears it.
     */
    public static DeleteTask pendingTask = null;

    /**
     * Stored in the "step" argument by ordinal, so the constant order must stay fixed for bundles
     * that survive re-creation.
     */
    public enum DeleteStep {
        STEP_DELETE_CONFIRMATION,
        STEP_DELETING,
        STEP_DELETE_RESULT
    }

    /**
     * Stored in the "result" argument by ordinal, so the constant order must stay fixed.
     */
    public enum DeleteResult {
        RESULT_OK,
        RESULT_ERROR
    }

    public static String getDialogTag() {
        return TAG;
    }

    public static void setPendingTask(DeleteTask task) {
        pendingTask = task;
    }

    public static void showDialog(androidx.fragment.app.FragmentManager fragmentManager, Bundle arguments) {
        showFragment(fragmentManager, arguments);
    }

    /**
     * Show a modal prompt "Are you sure you want to delete xyz@example.com?" for confirmation.
     * @param context Context, used to access strings
     * @param fragmentManager FM, used to add a new fragment (for signaling "dialog in progress")
     * @param account An account to delete.
     * @param delegateAccounts An optional list of accounts that are deleted together with the account
     */
    public static void showDeleteConfirmation(Context context, androidx.fragment.app.FragmentManager fragmentManager,
            EmailAccount account, ArrayList<EmailAccount> delegateAccounts) {
        // Package up the necessary arguments
        Bundle arguments = new Bundle();
        arguments.putParcelable("account", account);
        arguments.putParcelableArrayList("delegate_accounts", delegateAccounts);
        // Y reads this back to decide which dialog to build.
        arguments.putInt("step", DeleteStep.STEP_DELETE_CONFIRMATION.ordinal());

        // Assemble the message prompt
        String message = String.format(
                context.getString(R.string.configure_account_delete_confirmation), account.emailAddress);
        arguments.putString("message", message);

        // Show the dialog [using fragment transaction]
        showFragment(fragmentManager, arguments);
    }

    /**
     * Create (or recreate) the fragment
     * @param fragmentManager The fragment manager, provided by the caller
     * @param arguments The arguments, provided by the caller
     */
    private static void showFragment(androidx.fragment.app.FragmentManager fragmentManager, Bundle arguments) {
        DeleteAccountDialog dialog = new DeleteAccountDialog();
        dialog.setArguments(arguments);
        dialog.show(fragmentManager, DeleteAccountDialog.getDialogTag());
    }

    /**
     * Builds the dialog for the step stored in the arguments. It returns null when there is no
     * activity, and for any other step.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Choose a dialog based on the step desired from arguments
        String message = getArguments().getString("message");
        // A missing "step" reads as 0, which is STEP_DELETE_CONFIRMATION. A stored value outside
        // the enum range throws.
        DeleteStep step = DeleteStep.values()[getArguments().getInt("step")];
        final Activity activity = getActivity();
        FileLogger.logInfo(TAG, "onCreateDialog" + " step=" + step + " message=" + message);
        if (activity == null) {
            return null;
        }
        switch (step) {
            // STEP_DELETE_CONFIRMATION displays an AlertDialog with confirmation question. It can recreate itself.
            case STEP_DELETE_CONFIRMATION:
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(activity);
                deleteBuilder.setMessage(message);
                deleteBuilder.setNegativeButton(R.string.no, null);
                DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Rewrite the confirmation bundle to trigger the step-up to deletion progress
                        getArguments().putInt("step", DeleteStep.STEP_DELETING.ordinal());
                        getArguments().putString("message",
                                activity.getString(R.string.configure_account_delete_progress));
                        // And show the new dialog [new fragment transaction]
                        showDialog(getFragmentManager(), getArguments());
                    }
                };
                deleteBuilder.setPositiveButton(R.string.yes, deleteListener);
                return deleteBuilder.create();
                
            // STEP_DELETING displays a ProgressDialog and kicks off an asynctask. It can recreate itself.
            case STEP_DELETING:
                ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setIndeterminate(true);
                dialog.setMessage(message);
                setCancelable(false);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                // Checks if task already exists, not to do all the deletion again.
                if (pendingTask == null) {
                    // Create and launch the task, then return the dialog.
                    // The task is static and uses the app context.
                    pendingTask = new DeleteTask(activity.getApplicationContext(),
                            getFragmentManager(), getArguments());
                    pendingTask.execute();
                } else {
                    // Task already running - re-attach
                    pendingTask.attach(getFragmentManager());
                }
                return dialog;
                
            // STEP_DELETE_RESULT displays an AlertDialog with the deletion results. It can recreate itself.
            case STEP_DELETE_RESULT:
                // "result" is written by onPostExecute before it moves to this step.
                final DeleteResult result = DeleteResult.values()[getArguments().getInt("result")];
                AlertDialog.Builder resultBuilder = new AlertDialog.Builder(activity);
                resultBuilder.setMessage(message);
                resultBuilder.setCancelable(false);
                setCancelable(false);
                DialogInterface.OnClickListener resultListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // If this is a success dialog, close the activity
                        if ((step == DeleteStep.STEP_DELETE_RESULT) && (result == DeleteResult.RESULT_OK)) {
                            activity.finish();
                        }
                    }
                };
                resultBuilder.setPositiveButton(R.string.ok, resultListener);
                return resultBuilder.create();
                
            default:
                return null;
        }
    }

    /**
     * Runs the deletion off the UI thread, then replaces the progress dialog with the result
     * dialog. The same arguments bundle carries the state between steps.
     */
    public static class DeleteTask extends AsyncTask<Void, Void, DeleteResult> {
        public Context context;
        public androidx.fragment.app.FragmentManager fragmentManager;
        public Bundle arguments;

        /**
         * Prepare an async task for deleting an account. All of the arguments are needed to manage the UI.
         */
        public DeleteTask(Context context, androidx.fragment.app.FragmentManager fragmentManager, Bundle arguments) {
            this.context = context;
            this.fragmentManager = fragmentManager;
            this.arguments = arguments;
        }

        @Override
        public DeleteResult doInBackground(Void... params) {
            // Interpret the step argument to see what action is being performed
            DeleteStep step = DeleteStep.values()[arguments.getInt("step")];
            switch (step) {
                case STEP_DELETING:
                    // Try to delete the account and return an appropriate result
                    try {
                        EmailAccount account = arguments.getParcelable("account");
                        ArrayList<EmailAccount> delegateAccounts =
                                arguments.getParcelableArrayList("delegate_accounts");
                        // Delegate accounts are deleted before the main account. If any deletion
                        // throws, the remaining deletions are skipped, the ones already done
                        // remain, and the result is RESULT_ERROR.
                        if (delegateAccounts != null) {
                            for (EmailAccount delegate : delegateAccounts) {
                                Controller.getInstance(context).deleteAccount(delegate.id, context);
                            }
                        }
                        Controller.getInstance(context).deleteAccount(account.id, context);
                    } catch (Exception ex) {
                        FileLogger.logError(DeleteAccountDialog.getDialogTag(), ex);
                        return DeleteResult.RESULT_ERROR;
                    }
                    return DeleteResult.RESULT_OK;
                default:
                    // A null result makes result.ordinal() in onPostExecute throw. That is caught
                    // and logged, and no result dialog is shown.
                    return null;
            }
        }

        @Override
        public void onPostExecute(DeleteResult result) {
            FileLogger.logInfo(TAG, "onPostExecute result=" + result);
            if (isCancelled()) {
                // Cancellations are a no-op
                return;
            }
            try {
                // Close the most recent dialog (the progress dialog)
                androidx.fragment.app.DialogFragment currentDialog =
                        (androidx.fragment.app.DialogFragment) fragmentManager.findFragmentByTag(getDialogTag());
                currentDialog.dismiss();

                // Interpret the step argument to see what action is being performed
                DeleteStep step = DeleteStep.values()[arguments.getInt("step")];
                // Stored before the step changes, so the result dialog can read it.
                arguments.putInt("result", result.ordinal());
                switch (step) {
                    case STEP_DELETING:
                        // Inject a message indicating the result and step up to the result prompt
                        arguments.putInt("step", DeleteStep.STEP_DELETE_RESULT.ordinal());
                        String message = context.getString((result == DeleteResult.RESULT_OK)
                                ? R.string.configure_account_delete_success
                                : R.string.configure_account_delete_failed);
                        arguments.putString("message", message);
                        break;
                    default:
                        break;
                }
                // Show the new dialog [new fragment transaction]
                DeleteAccountDialog.showDialog(fragmentManager, arguments);
            } catch (Exception ex) {
                FileLogger.logError(TAG, ex);
            }
            // Runs after both success and a caught exception, so a later STEP_DELETING starts a
            // new task.
            setPendingTask(null);
        }

        /**
         * Replaces only the fragment manager. The context and arguments stay as given at
         * construction.
         */
        public void attach(androidx.fragment.app.FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }
    }
}
