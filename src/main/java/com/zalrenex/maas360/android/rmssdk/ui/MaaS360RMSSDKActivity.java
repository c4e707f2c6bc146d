package com.zalrenex.maas360.android.rmssdk.ui;

import android.app.Activity;
import android.os.Bundle;

import com.zalrenex.maas360.android.pim.R;

import unnamed.DialogHelper;
import unnamed.FileLogger;
import unnamed.MaaS360DocsCommonSDKInitializer;

/**
 * Activity for the MaaS360 rights management module
 *
 */
public class MaaS360RMSSDKActivity extends Activity {
    /**
     * TAG used for Log service
     */
    public static final String TAG = "MaaS360RMSSDKActivity"; //$NON-NLS-1$


    /**
     * Predefined values to be passed in the "MODE_EXTRA" intent extra
     *
     */
    public enum Mode {
        NONE, UNPROTECT, CHECK_PROTECTION;
        /**
         * The array order matches the ordinals that callers pass in MODE_EXTRA.
         */
        public static Mode [] allModes (){
            return new Mode [] {NONE, UNPROTECT,CHECK_PROTECTION};
        }
    }


    /**
     * Shows a message dialog unless the activity is finishing
     *
     * @param message the message to be displayed to the user
     */
    public void showAlert(String message) {
        // Any exception while showing the dialog is logged, and the alert is then not shown.
        try {
            if (!isFinishing()) {
                DialogHelper.showAlertDialog(getFragmentManager(), message);
            }
        } catch (Exception e) {
            FileLogger.logInfo(TAG, "Unable to show alert: ", e.toString()); //$NON-NLS-1$
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rms_sdk);
        Mode mode = Mode.NONE;
        // The progress dialog and the mode extra are handled only on first creation. When restored
        // from saved state, mode stays NONE.
        if(savedInstanceState == null) {
            DialogHelper.showProgressDialog(getFragmentManager());
            // MODE_EXTRA holds a Mode ordinal (0 to 2). Any other value throws
            // ArrayIndexOutOfBoundsException.
            mode = Mode.values()[getIntent().getIntExtra(
                    "MODE_EXTRA", Mode.NONE.ordinal())]; //$NON-NLS-1$
        }

        FileLogger.logInfo(TAG, "onCreate with mode: ", mode.name()); //$NON-NLS-1$
        MaaS360DocsCommonSDKInitializer.getInstance().initSDK(this, mode);
    }
}
