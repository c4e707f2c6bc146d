package com.zalrenex.maas360.email.activity;

import android.os.Bundle;

import unnamed.AppLauncherActivity;

/**
 * {@code EmailLauncherActivity} extends {@code AppLauncherActivity} and starts the email app
 * through its app action.
 */
public class EmailLauncherActivity extends AppLauncherActivity {
    @Override
    public void callSuperOnCreate(Bundle savedInstanceState) {
        super.callSuperOnCreate(savedInstanceState);

        // Starts the email app action right after the base creation steps.
        launchAction("com.zalrenex.maas360.android.APP_EMAIL");
    }
}
