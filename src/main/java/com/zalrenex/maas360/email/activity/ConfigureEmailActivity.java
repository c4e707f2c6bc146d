/*
 * Finishes as soon as the base activity is created, so starting it shows no screen.
 */
package com.zalrenex.maas360.email.activity;

import android.os.Bundle;

import unnamed.BaseActivity2;

public class ConfigureEmailActivity extends BaseActivity2 {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();
    }
}
