/*
 * Looks up the email account whose address equals the sync account's name, then starts a manual
 * sync through ExchangeService for each of that account's mailboxes of type 71. syncResult is
 * neither read nor filled. When no account matches, no sync is started.
 */
package unnamed;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import com.zalrenex.maas360.exchange.ExchangeService;

/**
 * Requests an upload sync of the notes mailboxes belonging to an account.
 */
public class ContentSync {

    public static final String[] ID_PROJECTION = {
            "_id"
    };

    public static final String[] projection = {
            "_id", "syncKey"
    };

    public static void performSync(Context context, Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        ContentResolver cp = context.getContentResolver();
        // The account is the one whose address is the sync account's name.
        Cursor c = cp.query(EmailAccount.ACCOUNT_URI, ID_PROJECTION, "emailAddress=?",
                new String[] {account.name}, null);
        try {
            // When several accounts share the address, only the first row is used.
            if (c.moveToFirst()) {
                long accountId = c.getLong(0);
                // The notes mailboxes (type 71) of this account
                Cursor mailboxCursor = cp.query(Mailbox2.CONTENT_URI, projection, "accountKey=? AND type=71",
                        new String[] {Long.toString(accountId)}, null);
                try {
                    while (mailboxCursor.moveToNext()) {
                        FileLogger.logInfo("EAS NotesSyncAdapterService", "Upload sync requested for " + account.name);
                        // Each matching mailbox gets its own manual sync request, by the id read
                        // from column 0.
                        ExchangeService.startManualSync(mailboxCursor.getLong(0), 0, null);
                    }
                } finally {
                    // The cursor is closed in finally, so it is released even when a sync request
                    // throws.
                    mailboxCursor.close();
                }
            }
        } finally {
            // The outer cursor is closed in finally too, and so also when the account lookup finds
            // no row.
            c.close();
        }
    }
}
