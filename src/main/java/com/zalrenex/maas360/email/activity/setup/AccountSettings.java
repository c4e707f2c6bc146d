package com.zalrenex.maas360.email.activity.setup;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the mail settings; the callers' extras (KEY_SHOW_BATTERY_SAVER, KEY_SHOW_NOTIFICATIONS,
 * KEY_SHOW_SIGNATURE with KEY_ACCOUNT_ID) pick the section of an account shown first.
 */
public class AccountSettings {

    public static Intent createIntent(Context context) {
        return new Intent().setClassName(context, "com.zalrenex.maas360.email.activity.EmailSettingsActivity");
    }
}
