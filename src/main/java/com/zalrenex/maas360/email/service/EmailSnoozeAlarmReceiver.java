/*
 * Receiver whose handleReceive does nothing, so any broadcast delivered to it through BaseReceiver
 * is ignored.
 */
package com.zalrenex.maas360.email.service;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseReceiver;

public class EmailSnoozeAlarmReceiver extends BaseReceiver
{

    public EmailSnoozeAlarmReceiver() {
    }

    @Override
    public void handleReceive(Context context, Intent intent)
    {
    }
}
