/*
 * Exposes an IPolicyService binder for saving, removing and checking security policies and for
 * setting a per-account flag. Three of the binder methods delegate to the SecurityPolicy instance
 * held in policyManager. setFlag instead uses the static call with context. Both fields are filled
 * in onServiceBind, so binder calls depend on a bind having happened first.
 */
package com.zalrenex.maas360.email.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import unnamed.BaseService;
import unnamed.IPolicyService;
import unnamed.SecurityPolicy;
import unnamed.SyncOptions;

public class PolicyService extends BaseService
{
   public Context context;

   /**
    * Null until the first bind, and refreshed from SecurityPolicy.getInstance on every later bind.
    */
   public SecurityPolicy policyManager;

   public final IPolicyService.Stub binder = new IPolicyService.Stub()
   {
      @Override
      public void savePolicy(long accountId, SyncOptions syncOptions, String policyXml)
      {
         policyManager.savePolicy(accountId, syncOptions, policyXml);
      }

      @Override
      public void removePolicy(long accountId)
      {
         policyManager.removePolicy(accountId);
      }

      @Override
      public boolean isValid(SyncOptions syncOptions)
      {
         return policyManager.isValid(syncOptions);
      }

      @Override
      public void setFlag(long accountId, boolean flag)
      {
         // setFlag uses the static SecurityPolicy method with context, not the policyManager
         // instance.
         SecurityPolicy.setFlag(context, accountId, flag);
      }
   };

   @Override
   public void onServiceCreate()
   {
   }

   @Override
   public IBinder onServiceBind(Intent intent)
   {
      // Unlike a first-bind-only assignment, both fields are reassigned on every bind.
      context = this;
      policyManager = SecurityPolicy.getInstance(this);
      return binder;
   }

   @Override
   public int onServiceStartCommand(Intent intent, int flags, int startId)
   {
      return 0;
   }

}
