package com.zalrenex.maas360.exchange;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseReceiver;
import unnamed.FileLogger;

/**
 * This class receives mailbox alarms from the AlarmManager.
 */
public class MailboxAlarmReceiver extends BaseReceiver {
    public static final String logTag = "MailboxAlarmReceiver";

    @Override
    public void handleReceive(Context context, Intent intent) {
        // An alarm without the extra gives -1, which is not zero and so goes to
        // handleMailboxAlarm.
        final long mailboxId = intent.getLongExtra("mailbox", -1);

        FileLogger.logInfo(logTag, "doReceive id=" + mailboxId);

        if (mailboxId == 0) {
            // A mailbox id of zero is handled by the service itself
            ExchangeService.handleServiceAlarm();
        } else {
            ExchangeService.handleMailboxAlarm(context, mailboxId);
        }
    }
}
