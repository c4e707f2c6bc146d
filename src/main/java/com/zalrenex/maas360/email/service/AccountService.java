/*
 * Exposes an IAccountSync binder whose methods reconcile local email accounts with Android
 * accounts, report a device id and account status, return a small configuration bundle, and show
 * or cancel notifications. Every binder method works through the context field, which
 * onServiceBind fills on the first bind, so the binder depends on a bind having happened.
 * getDeviceId also queues a background configuration check followed by a sync before it returns
 * the stored id.
 */
package com.zalrenex.maas360.email.service;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;

import com.zalrenex.maas360.email.NotificationController;

import java.io.IOException;
import java.util.ArrayList;

import unnamed.Account2;
import unnamed.AccountStatusHelper;
import unnamed.BackgroundExecutor;
import unnamed.BaseService;
import unnamed.ConfigChecker;
import unnamed.DeviceIdStore;
import unnamed.EmailAccount;
import unnamed.ExchangeConfig;
import unnamed.IAccountSync;
import unnamed.SyncRunner;
import unnamed.AccountReconciler;

public class AccountService extends BaseService
{

   /**
    * Set only by the first onServiceBind and kept for later binds; every binder method reads it.
    */
   public Context context;
    public final IAccountSync.Stub binder = new IAccountSync.Stub()
    {
        @Override
        public void syncAccounts(String incomingHostName, String serviceTag) {
            ArrayList<EmailAccount> localAccounts;
            // Only local accounts whose incoming host exactly matches incomingHostName are passed
            // on, together with the Android accounts of type serviceTag.
            localAccounts = findAccounts(incomingHostName);
            AccountReconciler.reconcile(context,
                    localAccounts,
                    AccountManager.get(context)
                            .getAccountsByType(serviceTag),
                    context);
        }

        @Override
        public String getDeviceId() {

            try {
                    // The check and the sync run in that order inside one background task, which
                    // is queued before the id is read, so it is scheduled even when the id lookup
                    // fails.
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ConfigChecker.check(context);
                            SyncRunner.runSync(context);
                        }
                    });
                // The id is read synchronously on the calling binder thread; an IOException is not
                // propagated, and the method returns null instead.
                return DeviceIdStore.getDeviceId(context);
            } catch (IOException e) {

            }
            return null;

        }

        @Override
        public void updateNotification(long accountId, long timeMillis, long subject) {

            NotificationController.getInstance(context)
                    .showOutboxNotification(accountId, timeMillis, subject);

        }

        @Override
        public int getStatus(long accountId) {

            return AccountStatusHelper.getInstance(context)
                    .getStatus(accountId);
        }

        // Walks every account id in the provider and keeps each account whose cached incoming host
        // name equals incomingHostName, compared case-sensitively. Ids with no cached host name,
        // or whose account no longer loads, are skipped, and with no match the list is empty.
        // incomingHostName must be non-null whenever any account has a cached host name, because
        // equals is called on it.
        public final ArrayList<EmailAccount> findAccounts(String incomingHostName) {

            ArrayList<EmailAccount> returnList = new ArrayList<EmailAccount>();
            Cursor c = context.getContentResolver().query(EmailAccount.ACCOUNT_URI,
                    Account2.ID_PROJECTION, null, null, null);
            try
            {
                while (c.moveToNext())
                {
                    // Column 0 of Account2.ID_PROJECTION is read as the account id.
                    long accountId = c.getLong(0);
                    String cachedIncomingHostName = EmailAccount.getIncomingHostNameById(context, accountId);
                    if (cachedIncomingHostName != null)
                    {
                        if(incomingHostName.equals(cachedIncomingHostName))
                        {
                            EmailAccount ea = EmailAccount.getAccountById(context, accountId);
                            if (ea != null)
                            {
                                returnList.add(ea);
                            }
                        }
                    }
                }
            }
            finally
            {
                // Closed in finally so the cursor is released even if a lookup inside the loop
                // throws.
                c.close();
            }

            return returnList;

        }

        @Override
        public Bundle getConfiguration(String incomingHostName)
        {
           // The bundle holds one boolean key whose value comes from ExchangeConfig for this
           // context.
           final Bundle bundle = new Bundle();
           bundle.putBoolean(
                   "com.zalrenex.maas360.email.EXCHANGE_CONFIGURATION_USE_ALTERNATE_STRINGS",
                   ExchangeConfig.getInstance(context).useAlternateStrings()
                    );
           return bundle;
        }

       @Override
       public void dismissNotification(long accountId) {

            NotificationController.getInstance(context).cancelAuthNotification(accountId);

       }

        @Override
        public void removeNotifications(long[] accounts) {

            NotificationController.getInstance(context).cancelDeletedMessageNotifications(accounts);

        }

        @Override
        public void removeNotification(long accountId) {

            NotificationController.getInstance(context).cancelAccountNotification(accountId);

        }

    };

    public AccountService() {
        super();
    }

   @Override
   public void onServiceCreate()
   {
   }

   @Override
   public IBinder onServiceBind(Intent intent)
   {
        // Only the first bind assigns context, so every later bind keeps that same value.
        if (context == null) {
            context = this;
        }
        try {
            // The returned id is not kept, and an IOException is ignored so the bind still returns
            // the binder.
            DeviceIdStore.getDeviceId(this);
        } catch (IOException e) {

        }
      return binder;
   }

   @Override
   public int onServiceStartCommand(Intent intent, int flags, int startId)
   {
      return 0;
   }

}
