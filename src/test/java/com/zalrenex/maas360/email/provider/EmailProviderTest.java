/*
 * Registers the email provider and works through its URIs with a content resolver: helpers insert
 * an account, its inbox and synced messages with bodies, and column reads one column of a table
 * ordered by _id. The tests check the copies kept for the upsync when a synced message changes or
 * is deleted, the cascade of an account delete, the choice of default account, and that the real
 * application's provider returns nothing before it is ready.
 */
package com.zalrenex.maas360.email.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.ReadyApp;

/**
 * The email provider's rules: the rows a URI names, the server's copies kept for the upsync, and what a delete takes
 * with it; nothing is served while the app is not ready.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class EmailProviderTest {

    /**
     * Every table is reached by appending its path to this base.
     */
    private static final Uri BASE = Uri.parse("content://" + EmailProvider.AUTHORITY);

    private ContentResolver resolver;
    private long account;
    /**
     * Set by account and used by syncedMessage, so account must run first in each test.
     */
    private long inbox;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(EmailProvider.class, EmailProvider.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** An account with its inbox. */
    private void account() {
        ContentValues values = new ContentValues();
        values.put("emailAddress", "user@example.test");
        account = insert("account", values);
        values = new ContentValues();
        values.put("accountKey", account);
        values.put("displayName", "Inbox");
        values.put("type", 0);
        inbox = insert("mailbox", values);
    }

    private long insert(String path, ContentValues values) {
        // insert returns the new row's URI, whose last segment is the id.
        return ContentUris.parseId(resolver.insert(Uri.withAppendedPath(BASE, path), values));
    }

    /** A message as the sync writes it, with its body. */
    private long syncedMessage(String serverId, String subject) {
        ContentValues values = new ContentValues();
        values.put("accountKey", account);
        values.put("mailboxKey", inbox);
        values.put("syncServerId", serverId);
        values.put("subject", subject);
        values.put("flagRead", 0);
        // Messages go in through the syncedMessage path; the body row then points back at the new
        // message id.
        long id = insert("syncedMessage", values);
        values = new ContentValues();
        values.put("messageKey", id);
        values.put("textContent", "text of " + subject);
        insert("body", values);
        return id;
    }

    private String[] column(String path, String column) {
        // Ordering by _id makes index 0 the first row inserted.
        try (Cursor c = resolver.query(Uri.withAppendedPath(BASE, path), new String[] {column}, null, null, "_id")) {
            String[] values = new String[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                values[i] = c.getString(0);
            }
            return values;
        }
    }

    @Test
    public void theUserChangesOfASyncedMessageKeepTheServersCopyForTheUpsync() {
        account();
        long id = syncedMessage("1:1", "Quarterly review");
        // A second message, so the checks below show that only the changed message gets copies.
        syncedMessage("1:2", "Lunch");
        Uri message = ContentUris.withAppendedId(Uri.withAppendedPath(BASE, "message"), id);
        ContentValues read = new ContentValues();
        read.put("flagRead", 1);

        assertEquals(1, resolver.update(message, read, null, null));
        ContentValues renamed = new ContentValues();
        renamed.put("subject", "Renamed");
        resolver.update(message, renamed, null, null);

        // The first change saved the row as the server holds it; the second left that copy as it was.
        assertEquals("Quarterly review", column("updatedMessage", "subject")[0]);
        // The saved copy still holds flagRead 0, its value before the first change.
        assertEquals("0", column("updatedMessage", "flagRead")[0]);

        assertEquals(1, resolver.delete(message, null, null));
        // Deleting the message drops its updated copy and leaves a deleted copy that carries the
        // server id.
        assertEquals(0, column("updatedMessage", "_id").length);
        assertEquals("1:1", column("deletedMessage", "syncServerId")[0]);
        // The second message is untouched.
        assertEquals(1, column("message", "_id").length);
    }

    @Test
    public void deletingAnAccountTakesItsMailboxesMessagesAndBodies() {
        account();
        syncedMessage("1:1", "Quarterly review");

        assertEquals(1, resolver.delete(ContentUris.withAppendedId(Uri.withAppendedPath(BASE, "account"), account),
                null, null));

        // A delete of the account row alone empties the mailbox, message and body tables, since
        // this account owned every row in them.
        assertEquals(0, column("mailbox", "_id").length);
        assertEquals(0, column("message", "_id").length);
        assertEquals(0, column("body", "_id").length);
    }

    @Test
    public void theDefaultAccountIsTheMarkedOneElseTheFirst() {
        account();
        ContentValues values = new ContentValues();
        values.put("emailAddress", "other@example.test");
        long other = insert("account", values);
        // With no account marked default, the default is the first inserted.
        assertEquals(String.valueOf(account), column("account/default", "_id")[0]);

        values = new ContentValues();
        values.put("isDefault", 1);
        resolver.update(ContentUris.withAppendedId(Uri.withAppendedPath(BASE, "account"), other), values, null, null);
        // Once the other account is marked, it becomes the default though it was inserted later.
        assertEquals(String.valueOf(other), column("account/default", "_id")[0]);
    }

    /** The real application before its start has made it ready: no database is opened, nothing is served. */
    @Test
    @Config(application = com.zalrenex.maas360.android.pim.MaaS360PIMApplication.class)
    public void nothingIsServedWhileTheAppIsNotReady() {
        // Before the app is ready the provider answers queries and inserts with null and deletes
        // with 0.
        assertNull(resolver.query(Uri.withAppendedPath(BASE, "account"), null, null, null, null));
        assertNull(resolver.insert(Uri.withAppendedPath(BASE, "account"), new ContentValues()));
        assertEquals(0, resolver.delete(Uri.withAppendedPath(BASE, "account"), null, null));
    }
}
