/*
 * Logs each broadcast it receives by its action and records an error when the action is null or
 * empty. For the mail-service wakeup action it also sends an analytics event carrying that action,
 * the MailSyncService class name and the intent extras. Any other action is only logged.
 */
package com.zalrenex.maas360.email.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import unnamed.Analytics;
import unnamed.FileLogger;
import unnamed.MailSyncService;

public class GenericAlarmReceiver extends BroadcastReceiver
{
   public static final String TAG = GenericAlarmReceiver.class.getSimpleName();

   @Override
   public void onReceive(Context context, Intent intent)
   {
      final String intentAction = intent.getAction();
      FileLogger.logDebug(TAG, "Received " + intentAction);

      if (TextUtils.isEmpty(intentAction))
      {
         FileLogger.logError(TAG, "Null action received");
      }

      else if ("com.zalrenex.maas360.email.intent.action.MAIL_SERVICE_WAKEUP".equals(intentAction))
      {
         Analytics.trackEvent(intent.getAction(), MailSyncService.class.getSimpleName(), intent.getExtras());
      }

   }

}
