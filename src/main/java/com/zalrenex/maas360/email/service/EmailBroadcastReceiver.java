package com.zalrenex.maas360.email.service;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseReceiver;
import unnamed.BroadcastHandler;

/**
 * All handling is delegated to BroadcastHandler with the received context and intent.
 */
public class EmailBroadcastReceiver extends BaseReceiver {

    @Override
    public void handleReceive(Context context, final Intent receivedIntent) {
        BroadcastHandler.handle(context, receivedIntent);
    }
}
