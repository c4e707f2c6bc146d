package com.zalrenex.maas360.email.service;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseReceiver;
import unnamed.AccountEventHandler;

/**
 * All handling is delegated to AccountEventHandler with the received intent.
 */
public class EmailBroadcastReceiver extends BaseReceiver {

    @Override
    public void handleReceive(Context context, final Intent receivedIntent) {
        AccountEventHandler.dispatchIntent(receivedIntent);
    }
}
