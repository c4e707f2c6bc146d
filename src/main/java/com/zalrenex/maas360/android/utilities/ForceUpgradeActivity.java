/*
 * Shows an upgrade prompt whose message is rendered in a WebView, with a button that opens this
 * app's store listing and, when cancelling is allowed, a spinner for postponing the prompt.
 * onCreate wires the views and then loadUpgradeIntent reads the ALLOW_CANCEL, PURE_SOFT_BLOCK_MODE
 * and Base64 UPGRADE_MSG extras; onNewIntent runs the same load for a later intent. Choosing a
 * spinner entry writes the interval, the current time and the mode to private shared preferences,
 * and any entry but the first also sends a package-scoped cancel broadcast and finishes. Back
 * press closes the prompt only while allowCancel is true, and it sends the same broadcast.
 */
package com.zalrenex.maas360.android.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import unnamed.LayoutIds;
import unnamed.FileLogger;
import com.zalrenex.maas360.android.pim.R;
import unnamed.ArrayResourceIds;
import unnamed.ViewIds2;

/**
 * Class to launch force upgrade activity.
 * 
 */
public class ForceUpgradeActivity extends Activity {

    public WebView webView;
    public Button playStoreButton;
    public Spinner promptSpinner;
    /**
     * Decides whether back press may close the prompt and whether the spinner is shown; it is read
     * from ALLOW_CANCEL with a default of true, and it is forced to true when the store cannot be
     * opened.
     */
    public boolean allowCancel = true;
    /**
     * Selects day-based rather than hour-based postpone choices, and it is saved with every prompt
     * state; it is read from PURE_SOFT_BLOCK_MODE with a default of false.
     */
    public boolean pureSoftBlockMode = false;
    /**
     * Round-trips through the SHOW_SPINNER key of the saved instance state.
     */
    public boolean showSpinner = false;

    public static final String TAG = ForceUpgradeActivity.class.getSimpleName();
    /**
     * Postpone intervals in milliseconds for pure soft block mode, indexed directly by spinner
     * position; index 0 holds -1 for always ask, and index 1 is 24*60*60*1000 = 86,400,000 ms.
     */
    public static long[] postponeDaysMillis = { -1l, // AlwaysAskMeOption
            24 * 60 * 60 * 1000l, // 1 Day
            3 * 24 * 60 * 60 * 1000l, // 3 Day
            7 * 24 * 60 * 60 * 1000l // 7 Day
    };
    /**
     * Hour-based intervals used when pure soft block mode is off; index 2, for example, is
     * 6*60*60*1000 = 21,600,000 ms.
     */
    public static long[] postponeHoursMillis = { -1l, // AlwaysAskMeOption
            3 * 60 * 60 * 1000l, // 3 Hours
            6 * 60 * 60 * 1000l, // 6 Hours
            12 * 60 * 60 * 1000l // 12 Hours
    };

    /**
     * Listener that stores the postpone choice selected by the user.
     * 
     */
    public class SpinnerItemListener implements AdapterView.OnItemSelectedListener {

        /**
         * Stores the interval at the chosen position from the array that matches the current mode,
         * using the current time as the reference point; position 3 in hours mode stores
         * 43,200,000 ms. Every position but 0 then cancels and closes the prompt, while position 0
         * records -1 and leaves the prompt on screen.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            if (isPureSoftBlockMode(ForceUpgradeActivity.this)) {
                savePromptState(ForceUpgradeActivity.this, getPostponeDaysMillis()[position], System.currentTimeMillis());
            } else {
                savePromptState(ForceUpgradeActivity.this, getPostponeHoursMillis()[position], System.currentTimeMillis());
            }
            if (position != 0) { /* “Always ask me” will be at position 0 */
                sendCancelBroadcast();
                finish();
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Clears the schedule by storing -1 as both the interval and the last viewed time.
            savePromptState(ForceUpgradeActivity.this, -1, -1);
        }
    }

    public final void sendCancelBroadcast() {
        Intent cancelIntent = new Intent("FORCE_UPGRADE_DIALOG_CANCEL_ACTION");
        // Restricting the broadcast to this app's package means only receivers inside the app get
        // the cancel action.
        cancelIntent.setPackage(getPackageName());
        sendBroadcast(cancelIntent);
    }

    public final void goToPlayStore() {
        String pkgName = getApplication().getPackageName();
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Opens the store listing for the application's own package name through the market URI
        // scheme.
        i.setData(Uri.parse("market://details?id=" + pkgName));
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException anf) {
            // The activity stays open, and a toast tells the user that the store is unavailable.
            FileLogger.logError(TAG, "Market App not found.");
            Toast.makeText(this, R.string.playstore_not_available, Toast.LENGTH_LONG).show();
            /*
             * The store cannot be opened, so allow the prompt to be cancelled.
             */
            allowCancel = true;
        }
    }

    @Override
    public void onBackPressed() {
        // While cancelling is not allowed, the press is swallowed and the prompt stays. Otherwise
        // the activity finishes first and the cancel broadcast goes out after.
        if (allowCancel) {
            super.onBackPressed();
            sendCancelBroadcast();
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.force_upgrade_activity_layout);
        setTitle(R.string.force_upgrade_heading);
        webView = (WebView) findViewById(ViewIds2.upgrade_msg_webview);

        /**
         * The dialog should not be cancellable when clicked outside.
         */
        setFinishOnTouchOutside(false);

        playStoreButton = (Button) findViewById(ViewIds2.go_to_playstore_link);
        playStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPlayStore();
            }
        });

        promptSpinner = (Spinner) findViewById(ViewIds2.prompt_after_days_spinner);
        promptSpinner.setOnItemSelectedListener(new SpinnerItemListener());

        // The saved visibility is applied first, but loadUpgradeIntent runs next and sets the
        // spinner's visibility again from the intent's ALLOW_CANCEL extra.
        if (icicle != null) {
            restoreSpinnerVisibility(icicle);
        }
        Intent i = getIntent();
        loadUpgradeIntent(i);
    }

    public final void restoreSpinnerVisibility(Bundle icicle) {
        showSpinner = icicle.getBoolean("SHOW_SPINNER");
        if (showSpinner)
            promptSpinner.setVisibility(View.VISIBLE);
        else
            promptSpinner.setVisibility(View.GONE);
    }

    @Override
    public void onNewIntent(Intent i) {
        super.onNewIntent(i);
        // setIntent keeps getIntent in step with the newest intent, and the message, the cancel
        // rule and the spinner choices are rebuilt from that intent.
        setIntent(i);
        loadUpgradeIntent(i);
    }

    /**
     * Writes the reference time, the interval (-1 for always ask or for nothing selected) and the
     * current mode to the private FORCE_UPGRADE_SHARED_PREF file.
     */
    public final void savePromptPreferences(long nextInterval, long previousTime) {
        // commit() writes synchronously, so the values are on disk before the activity can finish.
        SharedPreferences setting = getSharedPreferences("com.zalrenex.maas360.android."
                + "FORCE_UPGRADE_SHARED_PREF", MODE_PRIVATE);
        SharedPreferences.Editor editorSettingSnoozeDuration = setting.edit();
        /*
         * We store the next snooze time of the upgrade prompts.
         */
        editorSettingSnoozeDuration.putLong("LAST_VIEWED_FORCED_UPGRADE_ACTIVITY", previousTime);
        editorSettingSnoozeDuration.putLong("NEXT_PROMPT_INTERVAL", nextInterval);
        editorSettingSnoozeDuration.putBoolean("PURE_SOFT_BLOCK_MODE", pureSoftBlockMode);
        editorSettingSnoozeDuration.commit();

    }

    public final void loadUpgradeIntent(Intent i) {
        String msg = "";

        allowCancel = i.getBooleanExtra("ALLOW_CANCEL", true);
        pureSoftBlockMode = i.getBooleanExtra("PURE_SOFT_BLOCK_MODE", false);

        String encodedMsg = i.getStringExtra("UPGRADE_MSG");
        if (!TextUtils.isEmpty(encodedMsg)) {
            try {
                // The message arrives Base64 encoded and is decoded as UTF-8; malformed input
                // makes Base64.decode throw, and the general catch turns that into an empty
                // message.
                byte[] decodedByteArray = Base64.decode(encodedMsg, Base64.DEFAULT);
                msg = new String(decodedByteArray, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                FileLogger.logError(TAG, e);
                msg = "";
            } catch (Exception e) {
                FileLogger.logError(TAG, e);
                msg = "";
            }
        }
        /*
         * If we do not get any message, then we should differentiate whether we have to show the
         * cancel option or not.
         */
        if (TextUtils.isEmpty(msg)) {
            // A missing or undecodable message is replaced by a built-in page whose bold text
            // depends on allowCancel: the upgrade text when cancelling is allowed, and the blocked
            // text when it is not.
            msg = "<Html><Body><p><br><br><br><b>";
            msg += allowCancel ? getString(R.string.upgrade_app_text) : getString(R.string.block_app_to_upgrade);
            msg += "</b></p></Body></Html>";
        }

        // With a null base URL and a null encoding, the string is loaded directly as HTML content.
        webView.loadDataWithBaseURL(null, msg, "text/html", null, null);

        // Only a cancellable prompt gets the postpone spinner. The adapter's positions must line
        // up with the millis arrays, because the listener indexes those arrays by position.
        if (allowCancel) {
            promptSpinner.setVisibility(View.VISIBLE);
            /*
             * If the Pure soft block mode is enabled, then we will be presenting a spinner with postpone to 1, 3 and
             * 7 days. Else we will be giving 3,6 and 12 hours.
             */
            if (pureSoftBlockMode) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        R.layout.utils_spinner_layout,
                        getResources().getStringArray(ArrayResourceIds.postpone_prompt_by_days_options));
                promptSpinner.setAdapter(adapter);
            } else {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        R.layout.utils_spinner_layout,
                        getResources().getStringArray(ArrayResourceIds.postpone_prompt_by_hours_options));
                promptSpinner.setAdapter(adapter);
            }
        } else
            promptSpinner.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
        icicle.putBoolean("SHOW_SPINNER", showSpinner);
        super.onSaveInstanceState(icicle);
    }

    /**
     * These static helpers forward to the instance or return the shared arrays as is, so a write
     * through a returned array changes the intervals for every instance.
     */
    public static boolean isPureSoftBlockMode(ForceUpgradeActivity activity) {
        return activity.pureSoftBlockMode;
    }

    public static long[] getPostponeDaysMillis() {
        return postponeDaysMillis;
    }

    public static long[] getPostponeHoursMillis() {
        return postponeHoursMillis;
    }

    public static void savePromptState(ForceUpgradeActivity activity, long nextInterval, long previousTime) {
        activity.savePromptPreferences(nextInterval, previousTime);
    }

    public static void triggerCancelBroadcast(ForceUpgradeActivity activity) {
        activity.sendCancelBroadcast();
    }

    public static void goToPlayStore(ForceUpgradeActivity activity) {
        activity.goToPlayStore();
    }

}
