/*
 * One dialog fragment class serves three steps, chosen by the "step" int in its arguments: listing
 * an account's logon hours, a non-cancelable progress dialog while they refresh, and an alert with
 * the refresh result. The static show methods put the account Parcelable and a step ordinal into a
 * Bundle and show a new fragment under the shared tag. The refreshing step starts one static
 * RefreshTask, which calls LogonHoursInfo.refreshAdLogonHours in the background. On the UI thread
 * the task then dismisses the progress fragment it finds by tag, rewrites the same arguments to
 * the result step with the result ordinal, and adds a new fragment. The static refreshTask field
 * is shared state: while it is non-null, a rebuilt progress dialog only hands it the current
 * FragmentManager instead of starting another task.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zalrenex.maas360.emailcommon.logonhours.LogonHoursInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog to show the logon hours.
 */
public class LogonHoursDialogFragment extends DialogFragment {

    /**
     * Tag under which every dialog is shown and by which RefreshTask finds it again; getLogTag
     * also returns it for logging.
     */
    public final static String tag = "hU";
    /**
     * The single refresh in flight, shared by all fragment instances: set when the refreshing step
     * first builds its dialog and reset to null at the end of onPostExecute.
     */
    public static RefreshTask refreshTask = null;

    /**
     * Steps are stored in the arguments by ordinal and read back by indexing allSteps, so
     * reordering the constants changes which step a saved int means.
     */
    public enum Step {
        /** Show the logon hours (arguments: 'step', 'account') */
        STEP_SHOW_LOGON_HOURS,
        /** Show refreshing progress dialog (arguments: 'step', 'account')*/
        STEP_REFRESHING_LOGON_HOURS,
        /** Show result alert (arguments: 'step', 'result', 'account') */
        STEP_REFRESH_RESULT;

        /**
         * Builds a new array on each call in declaration order, so index i matches ordinal i; e.g.
         * the int 1 stored under "step" maps to STEP_REFRESHING_LOGON_HOURS.
         */
        public static Step[] allSteps() { return new Step[] { STEP_SHOW_LOGON_HOURS, STEP_REFRESHING_LOGON_HOURS, STEP_REFRESH_RESULT }; }
    }

    /**
     * The result of an operation
     */
    public enum Result {
        /** Successful operation */
        RESULT_OK,
        /** Error occurred */
        RESULT_ERROR;

        /** Returns the known result values */
        public static Result[] allResults() {
            // Follows the same ordinal rule as Step: RefreshTask stores result.ordinal() and
            // onCreateDialog indexes this array, so 0 means OK and 1 means ERROR.
            return new Result[] {
                RESULT_OK,
                RESULT_ERROR };
        }
    }

    /** Returns the log tag */
    public static String getLogTag() {
        return tag;
    }

    /** Sets the refresh task */
    public static void setRefreshTask(RefreshTask task) {
        // Called with a new task by onCreateDialog and with null by onPostExecute.
        refreshTask = task;
    }

    /**
     * Shows logon hours dialog
     * @param fm the fragment manager
     * @param bundle the bundle containing information to show
     */
    public static void showDialogWithBundle(FragmentManager fm, Bundle bundle) {
        // The caller's bundle is used unchanged, so it must already hold a valid step ordinal and,
        // for the logon-hours step, the account.
        showDialog(fm, bundle);
    }

    /**
     * Shows the refresh logon hours progress dialog
     * @param context the calling context
     * @param fm the fragment manager
     * @param tempAccount the account whose logon hours are being refreshed
     */
    public static void showRefreshLogonHours(Context context, FragmentManager fm, EmailAccount tempAccount) {
        Bundle arguments = new Bundle();

        arguments.putParcelable("account", tempAccount);
        // No result is stored yet; RefreshTask adds it when it switches the arguments to the
        // result step.
        arguments.putInt("step", LogonHoursDialogFragment.Step.STEP_REFRESHING_LOGON_HOURS.ordinal());
        showDialog(fm, arguments);
    }

    /**
     * Builds dialog from bundle and shows it
     * @param fm the fragment manager
     * @param arguments the fragment arguments
     */
    private static void showDialog(FragmentManager fm, Bundle arguments) {
        // Each call creates a fresh fragment; the shared tag is how RefreshTask later finds and
        // dismisses the one on screen.
        LogonHoursDialogFragment dlg = new LogonHoursDialogFragment();

        dlg.setArguments(arguments);
        dlg.show(fm, tag);
    }

    /**
     * Shows logon hours for the specified account.
     * @param context the calling context
     * @param fm the fragment manager
     * @param account the account
     */
    public static void showLogonHours(Context context, FragmentManager fm, EmailAccount account) {
        Bundle arguments = new Bundle();

        arguments.putParcelable("account", account);
        arguments.putInt("step", Step.STEP_SHOW_LOGON_HOURS.ordinal());
        showDialog(fm, arguments);
    }

    /**
     * Returns the maximum width of the specified item strings
     * @param context the calling context
     * @param itemStrings the strings for which to compute the maximum width
     * @return the maximum width
     */
    public final int measureMaxWidth(Context context, final List<Pair<String, String>> itemStrings) {
        // A throwaway TextView supplies a Paint with the same bold typeface the prefix labels use,
        // so the measured widths match what those labels draw.
        final TextView tempText = new TextView(context);

        tempText.setTypeface(null, Typeface.BOLD);

        final Paint paint = tempText.getPaint();
        final Rect bounds = new Rect();
        int maxWidth = 0;

        // Only the label part (first) of each pair is measured, using its tight text bounds; e.g.
        // bounds with left 2 and right 90 give 88 px. An empty list yields 0.
        for (Pair<String, String> item : itemStrings) {
            paint.getTextBounds(item.first, 0, item.first.length(), bounds);
            maxWidth = Math.max(maxWidth, bounds.right - bounds.left);
        }

        return maxWidth;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A step int outside 0..2 throws ArrayIndexOutOfBoundsException here; a missing "step" key
        // reads as 0, the logon-hours step.
        Step step = Step.allSteps()[getArguments().getInt("step")];
        EmailAccount account = getArguments().getParcelable("account");
        Context context = getActivity();

        FileLogger.logInfo(tag, "onCreateDialog step=" + step);

        // Without an attached activity no dialog can be built, so null is returned.
        if (context == null)
            return null;

        switch (step) {
            case STEP_SHOW_LOGON_HOURS: {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Sizes are in dp and are turned into pixels below with applyDimension: 15 dp of
                // extra label width, 8 dp under each row and 20 dp of padding around the list.
                final int labelPadding = 15;
                final int itemMargin = 8;
                final int borderPadding = 20;
                final LogonHoursInfo jLogonHoursInfo = LogonHoursInfo.fromJson(account.logonHoursInfo);
                List<Pair<String, String>>itemStrings;

                // When fromJson returns null the dialog is still shown, with an empty list and
                // only the title and OK button.
                if(jLogonHoursInfo != null) {
                    itemStrings = jLogonHoursInfo.getDisplayString(context);
                } else {
                    itemStrings = new ArrayList<>();
                }
                final Resources resources = context.getResources();

                //Create the scrollable view
                final int maxPrefixWidth = measureMaxWidth(context, itemStrings);
                final ScrollView scrollView = new ScrollView(context);
                final LinearLayout scrollContentLayout = new LinearLayout(context);

                //Create the detail items
                scrollContentLayout.setOrientation(LinearLayout.VERTICAL);
                // E.g. at a display density of 2.0, the 20 dp border becomes 40 px of padding on
                // each side.
                int viewPadding = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, borderPadding, resources.getDisplayMetrics());
                scrollContentLayout.setPadding(viewPadding, viewPadding, viewPadding, viewPadding);

                for (final Pair<String, String> info : itemStrings) {
                    // Every label gets the same minimum width, the widest label plus 15 dp, so the
                    // values line up in one column; with a widest label of 120 px at density 2.0
                    // this is 30 + 120 = 150 px. It is recomputed for each row but never differs
                    // between rows.
                    final int minPrefixWidth = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, labelPadding, resources.getDisplayMetrics()) + maxPrefixWidth;
                    final TextView valuePrefix = new TextView(context);

                    valuePrefix.setTypeface(null, Typeface.BOLD);
                    valuePrefix.setMinWidth(minPrefixWidth);
                    valuePrefix.setLayoutParams(
                            new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    valuePrefix.setText(info.first);

                    final TextView value = new TextView(context);

                    value.setText(info.second);
                    value.setLayoutParams(
                            new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Create a layout that will contain the prefix text and value.
                    final LinearLayout  horizontalItemLayout = new LinearLayout (context);

                    horizontalItemLayout.setOrientation(LinearLayout.HORIZONTAL);
                    horizontalItemLayout.addView(valuePrefix);
                    horizontalItemLayout.addView(value);
                    final ViewGroup.MarginLayoutParams itemLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Only a bottom margin is set, which spaces the rows 8 dp apart.
                    itemLayoutParams.setMargins(0, 0, 0,
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemMargin, resources.getDisplayMetrics()));
                    horizontalItemLayout.setLayoutParams(itemLayoutParams);
                    scrollContentLayout.addView(horizontalItemLayout);
                }

                //Add everything together and display
                scrollView.addView(scrollContentLayout);
                builder.setView(scrollView);
                builder.setTitle(R.string.logon_hours_title);
                // The OK button has no listener, so it only closes the dialog.
                builder.setPositiveButton(R.string.ok, null);

                return builder.create();
            }
            case STEP_REFRESHING_LOGON_HOURS: {
                ProgressDialog progressDialog = new ProgressDialog(context);

                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(context.getString(R.string.logon_hours_refreshing));
                // Both the fragment and the dialog are made non-cancelable, so back presses and
                // outside taps cannot remove the progress dialog while the refresh runs.
                setCancelable(false);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);

                // Only the first progress dialog starts the task; a dialog rebuilt while the task
                // runs just points it at the current FragmentManager, so the task can find and
                // replace this new fragment.
                if (refreshTask == null) {
                    // The task keeps the application context rather than the activity, because it
                    // runs on after this fragment is gone.
                    setRefreshTask(new RefreshTask(context.getApplicationContext(), getFragmentManager(), getArguments()));
                    refreshTask.execute();
                } else {
                    refreshTask.setFragmentManager(getFragmentManager());
                }

                return progressDialog;
            }
            case STEP_REFRESH_RESULT: {
                // Reads the result ordinal that RefreshTask put into these arguments before adding
                // this fragment.
                Result result = Result.allResults()[getArguments().getInt("result")];
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String message;

                if (result == Result.RESULT_OK) {
                    message = context.getString(R.string.logon_hours_refreshing_success);
                } else {
                    message = context.getString(R.string.logon_hours_refreshing_failure);
                }

                builder.setMessage(message);
                builder.setPositiveButton(R.string.ok, null);

                return builder.create();
            }
            default:
                return null;
        }
    }

    /**
     * Refreshes logon hours
     */
    public static class RefreshTask extends AsyncTask<Void, Void, Result> {
        public Context context;
        public FragmentManager fragmentManager;
        /**
         * This is the starting fragment's own arguments bundle; onPostExecute changes it in place
         * and hands it to the result fragment.
         */
        public Bundle arguments;

        public RefreshTask(Context context, FragmentManager fragmentManager, Bundle arguments) {
            this.context = context;
            this.fragmentManager = fragmentManager;
            this.arguments = arguments;
        }

        @Override
        public Result doInBackground(Void... v) {
            // Only the refreshing step does any work; the other steps return null.
            Step step = LogonHoursDialogFragment.Step.allSteps()[this.arguments.getInt("step")];

            switch (step) {
                case STEP_REFRESHING_LOGON_HOURS: {
                    try {
                        EmailAccount account = this.arguments.getParcelable("account");

                        // A false return from the refresh is reported as RESULT_ERROR, the same as
                        // an exception.
                        if(LogonHoursInfo.refreshAdLogonHours(this.context, account, true)) {
                            return LogonHoursDialogFragment.Result.RESULT_OK ;
                        } else {
                            return LogonHoursDialogFragment.Result.RESULT_ERROR ;
                        }
                    } catch(Exception ex) {
                        // Any exception is logged as a warning and reported as RESULT_ERROR
                        // instead of leaving the background thread.
                        FileLogger.logWarning(LogonHoursDialogFragment.getLogTag(), ex);

                        return LogonHoursDialogFragment.Result.RESULT_ERROR ;
                    }
                }
                case STEP_SHOW_LOGON_HOURS:
                case STEP_REFRESH_RESULT:
                default: {
                    return null;
                }
            }
        }

        @Override
        public void onPostExecute(Result result) {
            FileLogger.logInfo(LogonHoursDialogFragment.getLogTag(), "onPostExecute result=" + result);

            // A cancelled task shows no result dialog.
            if (isCancelled())
                return;

            try {
                // Finds the progress fragment by the shared tag and dismisses it allowing state
                // loss, so this also runs if the activity has already saved its state.
                DialogFragment fragment = (DialogFragment)this.fragmentManager.findFragmentByTag(LogonHoursDialogFragment.getLogTag());

                fragment.dismissAllowingStateLoss();

                Step step = Step.allSteps()[arguments.getInt("step")];

                // result.ordinal() needs a non-null result; doInBackground returns null for every
                // step but refreshing, and any exception here is handled by the catch below.
                arguments.putInt("result", result.ordinal());

                switch (step) {
                    case STEP_SHOW_LOGON_HOURS:
                        break;
                    case STEP_REFRESHING_LOGON_HOURS:
                        // Turns the refreshing step into the result step; e.g. step 1 becomes 2
                        // and RESULT_ERROR is stored as 1, so the new fragment shows the failure
                        // message.
                        arguments.putInt("step", Step.STEP_REFRESH_RESULT.ordinal());
                        break;
                }

                LogonHoursDialogFragment dlg = new LogonHoursDialogFragment();

                dlg.setArguments(arguments);
                // The new fragment is added under the same tag, so a later lookup by tag finds it;
                // commitAllowingStateLoss lets the commit run after state has been saved.
                this.fragmentManager.beginTransaction()
                        .add(dlg, LogonHoursDialogFragment.getLogTag())
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                FileLogger.logError(LogonHoursDialogFragment.getLogTag(), e);
            }
            // Runs after the try/catch, so the next refreshing dialog starts a new task even when
            // showing the result failed.
            LogonHoursDialogFragment.setRefreshTask(null);
        }

        public void setFragmentManager(FragmentManager fragmentManager) {
            // Called by a rebuilt progress dialog, so onPostExecute uses the current
            // FragmentManager rather than the one captured at construction.
            this.fragmentManager = fragmentManager;
        }
    }
}
