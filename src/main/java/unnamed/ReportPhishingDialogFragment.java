/*
 * Runs a phishing report as a three-step dialog selected by the KEY_STEP argument: confirmation,
 * then an indeterminate progress dialog while a background task sends the report, then the
 * outcome. Each step is a new fragment shown under the same tag with the same Bundle, which the
 * steps mutate as they advance. The static activeTask keeps one running ReportTask across fragment
 * recreation. Its onPostExecute dismisses the tagged fragment, records STEP_RESULT and KEY_RESULT,
 * shows the next fragment and clears activeTask. Steps and results are stored as enum ordinals, so
 * reordering the enum constants changes what stored arguments mean.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.email.activity.MessageCompose;

import java.util.ArrayList;

public class ReportPhishingDialogFragment extends DialogFragment {
    /**
     * Static so that it outlives fragment and activity recreation; null means no report is
     * running.
     */
    public static ReportTask activeTask = null;

    public static final String TAG;

    static {
        TAG = "Il0";
    }

    public static String getLogTag() {
        return TAG;
    }

    public static void setActiveTask(ReportTask task) {
        activeTask = task;
    }

    public static void showDialog(FragmentManager fragmentManager, Bundle arguments) {
        showFragment(fragmentManager, arguments);
    }

    public static void reportPhishing(final BaseActivity2 activity, final long messageId, final long accountId, final ArrayList<String> phishingEmails, final boolean reportAsAttachment) {
        // Invalid input only logs a warning and shows no dialog.
        if (activity == null) {
            FileLogger.logWarning(TAG, "Report phishing called with null activity");
            return;
        }
        if (phishingEmails == null || phishingEmails.size() == 0) {
            FileLogger.logWarning(TAG, "Report phishing called with no target emails");
            return;
        }
        FileLogger.logInfo(TAG, new StringBuilder()
                .append("Reporting phishing: messageId=").append(messageId)
                .append(" accountId=").append(accountId)
                .append(" phishingEmails=").append(phishingEmails)
                .append(" reportAsAttachment=").append(reportAsAttachment).toString());
        Bundle arguments = new Bundle();
        // Stored as an ordinal and read back through values(), so it depends on the declaration
        // order of ReportStep.
        arguments.putInt("KEY_STEP", ReportStep.STEP_CONFIRMATION.ordinal());
        arguments.putLong("KEY_MESSAGE_ID", messageId);
        arguments.putLong("KEY_ACCOUNT_ID", accountId);
        arguments.putStringArrayList("KEY_EMAILS", phishingEmails);
        arguments.putBoolean("KEY_AS_ATTACHMENT", reportAsAttachment);
        showFragment(activity.getSupportFragmentManager(), arguments);
    }

    public static void showFragment(FragmentManager fragmentManager, Bundle arguments) {
        ReportPhishingDialogFragment fragment = new ReportPhishingDialogFragment();
        fragment.setArguments(arguments);
        // The tag is what onPostExecute later uses to find the fragment it must dismiss.
        fragment.show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BaseActivity2 activity = (BaseActivity2) getActivity();
        // When the fragment is detached, no dialog is built.
        if (activity == null)
            return null;
        ReportStep step = ReportStep.values()[getArguments().getInt("KEY_STEP")];
        final long messageId = getArguments().getLong("KEY_MESSAGE_ID");
        FileLogger.logInfo(TAG, new String[]{"onCreateDialog step=" + step});
        switch (step) {
            case STEP_CONFIRMATION:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.report_phishing_confirm_title);
                builder.setMessage(R.string.report_phishing_confirm_description);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Mutates this fragment's own Bundle and shows a new fragment with it; the
                        // clicked button closes the confirmation dialog.
                        ReportPhishingDialogFragment.this.getArguments().putInt("KEY_STEP", ReportPhishingDialogFragment.ReportStep.STEP_SENDING.ordinal());
                        ReportPhishingDialogFragment.showDialog(ReportPhishingDialogFragment.this.getFragmentManager(), ReportPhishingDialogFragment.this.getArguments());
                    }
                });

                // A null listener means "no" just closes the dialog, without changing any state.
                builder.setNegativeButton(R.string.no, null);
                return builder.create();
            case STEP_SENDING:

                ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(activity.getString(R.string.report_phishing_progress));
                // The fragment and the dialog are both non-cancelable, so back presses and outside
                // taps cannot dismiss the dialog while sending.
                setCancelable(false);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                // Start the report once; a recreated dialog re-attaches to the running task.
                if (activeTask == null) {
                    // The task gets the activity for UI work and the application context for
                    // background work, and it shares this fragment's Bundle.
                    setActiveTask(new ReportTask(activity, activity.getApplicationContext(), getArguments()));
                    activeTask.execute(new Void[0]);
                } else {
                    // Points the running task at the recreated activity, so that onPostExecute
                    // uses the current fragment manager.
                    activeTask.setActivity(activity);
                }
                return progressDialog;
            case STEP_RESULT:
                // KEY_RESULT exists only after onPostExecute has written it, before this step is
                // shown.
                final ReportResult result = ReportResult.values()[getArguments().getInt("KEY_RESULT")];
                AlertDialog.Builder resultBuilder = new AlertDialog.Builder(activity);
                resultBuilder.setTitle(R.string.report_phishing_confirm_title);
                resultBuilder.setMessage((result == ReportResult.RESULT_OK) ? R.string.report_phishing_success : R.string.report_phishing_failed);
                resultBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a successful report triggers processReportedMessage; after a
                        // failure, OK just closes the dialog.
                        if (result == ReportResult.RESULT_OK) {
                            Controller.getInstance(activity).processReportedMessage(messageId);
                        }
                    }
                });
                Dialog resultDialog = resultBuilder.create();
                setCancelable(false);
                resultDialog.setCancelable(false);
                resultDialog.setCanceledOnTouchOutside(false);
                return resultDialog;
        }
        return null;
    }

    public class ReportTask extends AsyncTask<Void, Void, ReportResult> {
        public final Context context;

        public Bundle arguments;

        public BaseActivity2 activity;

        public ReportTask(BaseActivity2 activity, Context context, Bundle arguments) {
            this.activity = activity;
            this.context = context;
            this.arguments = arguments;
        }

        @Override
        public ReportResult doInBackground(Void... params) {
            try {
                long messageId = this.arguments.getLong("KEY_MESSAGE_ID");
                long accountId = this.arguments.getLong("KEY_ACCOUNT_ID");
                ArrayList<String> alternativePhishingTargetEmails = this.arguments.getStringArrayList("KEY_EMAILS");
                boolean asAttachment = this.arguments.getBoolean("KEY_AS_ATTACHMENT");
                boolean result = false;
                if (asAttachment) {
                    result = PhishingReporter.reportPhishingMime(this.context, accountId, messageId, alternativePhishingTargetEmails);
                } else if (PhishingReporter.canSmartForward(this.context, accountId, messageId)) {
                    String forwardHeader = null;
                    Account2.EmailMessage2 message = Account2.EmailMessage2.getMessageById(this.context, messageId);
                    if (message != null)
                        forwardHeader = MessageCompose.buildForwardHeader(this.context, message);
                    result = PhishingReporter.reportPhishingForward(this.context, accountId, messageId, alternativePhishingTargetEmails, forwardHeader);
                } else {
                    result = PhishingReporter.reportPhishingMime(this.context, accountId, messageId, alternativePhishingTargetEmails);
                }
                return result ? ReportResult.RESULT_OK : ReportResult.RESULT_ERROR;
            } catch (Exception e) {
                FileLogger.logError(ReportPhishingDialogFragment.TAG, e, new String[]{"Exception while reporting phishing"});
                return ReportResult.RESULT_ERROR;
            }
        }

        @Override
        public void onPostExecute(ReportResult result) {
            FileLogger.logInfo(ReportPhishingDialogFragment.TAG, new String[]{"onPostExecute result=" + result});
            // A cancelled task shows no further dialog.
            if (isCancelled())
                return;
            try {
                ((DialogFragment) this.activity.getSupportFragmentManager().findFragmentByTag(ReportPhishingDialogFragment.TAG)).dismiss();
                ReportPhishingDialogFragment.ReportStep step = ReportPhishingDialogFragment.ReportStep.values()[this.arguments.getInt("KEY_STEP")];
                // Only STEP_SENDING advances; for any other step, the same step is shown again.
                switch (step) {
                    case STEP_SENDING:
                        this.arguments.putInt("KEY_STEP", ReportPhishingDialogFragment.ReportStep.STEP_RESULT.ordinal());
                        this.arguments.putInt("KEY_RESULT", result.ordinal());
                        break;
                }
                ReportPhishingDialogFragment.showDialog(this.activity.getSupportFragmentManager(), this.arguments);
            } catch (Exception e) {
                FileLogger.logError(ReportPhishingDialogFragment.TAG, e);
            }
            // Cleared on every non-cancelled completion, so the next STEP_SENDING dialog starts a
            // new task.
            ReportPhishingDialogFragment.setActiveTask(null);
        }

        public void setActivity(BaseActivity2 activity) {
            this.activity = activity;
        }

    }

    public enum ReportResult {
        RESULT_OK, RESULT_ERROR;

        /**
         * Returns a new array in declaration order, the same order that the stored ordinals index.
         */
        public static ReportResult[] allResults() {
            return new ReportResult[]{RESULT_OK, RESULT_ERROR};
        }
    }

    public enum ReportStep {
        STEP_CONFIRMATION, STEP_SENDING, STEP_RESULT;

        /**
         * Returns a new array in declaration order, matching the ordinals stored under KEY_STEP.
         */
        public static ReportStep[] allSteps() {
            return new ReportStep[]{STEP_CONFIRMATION, STEP_SENDING, STEP_RESULT};
        }
    }
}
