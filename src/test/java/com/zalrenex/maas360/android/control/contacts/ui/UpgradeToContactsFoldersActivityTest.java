/*
 * Robolectric test that puts the default account in a state where the contacts folder upgrade is
 * needed. It then launches the contacts entry point through StartRunner, expects a PeopleActivity
 * to end up on top, and checks that the upgrade is no longer needed. The account's state is
 * changed in the database before launch, so the launch meets the upgrade path.
 */
package com.zalrenex.maas360.android.control.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.zalrenex.maas360.android.control.contacts.ui.activities.PeopleActivity;
import com.zalrenex.maas360.android.control.contacts.ui.activities.PeopleActivityTest;
import com.zalrenex.maas360.android.pim.StartRunner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.ContactFolderManager;
import unnamed.EmailAccount;
import unnamed.Mailbox2;
import unnamed.ReadyApp;

// J4: contacts opened for an account whose contacts are not in folders yet pass through the
// folder upgrade, which moves them into the account's primary folder, and then land on the list.
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class UpgradeToContactsFoldersActivityTest {

    @Test
    public void contactsOfAnOlderSetupAreUpgradedOnTheWayToTheList() throws Exception {
        // Reuses the people list test's setUp to prepare the environment this test builds on.
        PeopleActivityTest people = new PeopleActivityTest();
        people.setUp();
        EmailAccount account = EmailAccount.getAccountById(RuntimeEnvironment.getApplication(),
                EmailAccount.getDefaultAccountId(RuntimeEnvironment.getApplication()));
        ContentValues olderSetup = new ContentValues();
        // Clears one bit of the account's flags; with this bit cleared and the contacts mailbox
        // below saved, the test expects isContactsUpgradeNeeded to report true.
        olderSetup.put("flags", account.flags & ~0x40000);
        account.update(RuntimeEnvironment.getApplication(), olderSetup);
        Mailbox2 contacts = new Mailbox2();
        contacts.accountKey = account.id;
        contacts.type = 66;
        contacts.serverId = "contacts";
        contacts.displayName = "Contacts";
        contacts.save(RuntimeEnvironment.getApplication());
        assertTrue(ContactFolderManager.isContactsUpgradeNeeded(RuntimeEnvironment.getApplication(), account.id));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory("com.zalrenex.maas360.android.APP_CONTACTS")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Runs started activities for up to two seconds, stopping at one that is a PeopleActivity.
        Activity top = StartRunner.runActivities(RuntimeEnvironment.getApplication(), launch, Duration.ofSeconds(2),
                a -> a instanceof PeopleActivity);
        // If the check fails, the message names the activity left on top.
        assertTrue(String.valueOf(top), top instanceof PeopleActivity);
        assertEquals(false, ContactFolderManager.isContactsUpgradeNeeded(RuntimeEnvironment.getApplication(), account.id));
    }
}
