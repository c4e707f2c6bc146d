/*
 * Stands in for the agent SDK's masking screen, which the app starts while the agent's policy asks for masking: a
 * blank window, kept out of screenshots and the recent apps, that closes at once and gives the app's screen back.
 */
package com.zalrenex.maas360sdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class BlankMaskingActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        finish();
    }
}
