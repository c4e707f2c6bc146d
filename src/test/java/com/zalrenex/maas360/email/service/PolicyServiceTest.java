/*
 * Checks the policy service through its binder, as a bound client would use it. An account row is
 * saved through the email provider, the service is bound, and the main looper is idled so the
 * connection callback hands over the binder. Policy calls are then made and their effects are read
 * back from the stored account and its sync options. Saving a policy and setting the flag must
 * show the key, the policy and the hold, and removing the policy and clearing the flag must undo
 * the key and the hold.
 */
package com.zalrenex.maas360.email.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.email.provider.EmailProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.EmailAccount;
import unnamed.IPolicyService;
import unnamed.ReadyApp;
import unnamed.SyncOptions;

/** The policy service, bound as the app's own components bind it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class PolicyServiceTest {

    @Test
    public void aBoundClientSavesTheAccountsPolicyPutsItOnHoldAndRemovesThePolicy() {
        Application app = RuntimeEnvironment.getApplication();
        // The provider is registered before account.save, which writes through it, and account.id,
        // read after the save, keys every later service call.
        Robolectric.setupContentProvider(EmailProvider.class, EmailProvider.AUTHORITY);
        EmailAccount account = new EmailAccount();
        account.emailAddress = "user@example.test";
        account.save(app);
        StartRunner.installServices(app, PolicyService.class);
        final IPolicyService[] service = new IPolicyService[1];
        // A one-element array carries the binder out of the anonymous callback, since a captured
        // local cannot be reassigned from inside it.
        app.bindService(new Intent(app, PolicyService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = (IPolicyService) binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback runs on the main looper, so without this idle service[0] would
        // still be null at the first call.
        shadowOf(Looper.getMainLooper()).idle();

        SyncOptions policy = new SyncOptions();
        policy.restrictAttachmentForwarding = true;
        service[0].savePolicy(account.id, policy, "policy-key-1");
        service[0].setFlag(account.id, true);

        EmailAccount stored = EmailAccount.getAccountById(app, account.id);
        assertEquals("policy-key-1", stored.securitySyncKey);
        assertTrue(SyncOptions.forAccount(app, account.id).restrictAttachmentForwarding);
        assertTrue(stored.isOnHold());

        service[0].removePolicy(account.id);
        service[0].setFlag(account.id, false);
        // A fresh copy is loaded because stored was read before the removal and would not show it.
        stored = EmailAccount.getAccountById(app, account.id);
        assertNull(stored.securitySyncKey);
        assertFalse(stored.isOnHold());
    }
}
