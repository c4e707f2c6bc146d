/*
 * Starts a manual sync for each task mailbox of an account. It resolves the account's row id from
 * its email address, then queries the mailboxes with that accountKey and type 67 and hands each
 * mailbox id to ExchangeService.startManualSync.
 */
package unnamed;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.zalrenex.maas360.exchange.ExchangeService;

/**
 * Requests an upload sync of the task mailboxes belonging to an account.
 */
public class TaskSyncTrigger {

    /**
     * Column order matters: the mailbox loop reads _id with getLong(0).
     */
    public static final String[] projection = {
            "_id", "syncKey"
    };

    public static void requestTaskSync(Context context,
                                       Account account,
                                       Bundle extras,
                                       String authority,
                                       ContentProviderClient provider,
                                       SyncResult syncResult) {
        ContentResolver cp = context.getContentResolver();
        Cursor c = cp.query(EmailAccount.ACCOUNT_URI,
                Account2.ID_PROJECTION,
                "emailAddress=?", new String[] {account.name}, null);

        // The nested try/finally blocks close each cursor even when the inner query or a sync call
        // throws.
        try {
            // Only the first row matching the address is used; with none, the method does nothing.
            if (c.moveToFirst()) {
                long accountId = c.getLong(0);

                // Find the task mailboxes (type 67) of this account
                Uri uri = Mailbox2.CONTENT_URI;
                Cursor mailboxCursor = cp.query(uri,
                        projection, "accountKey=? AND type=67",
                        new String[]{Long.toString(accountId)}, null);
                try {
                    // No matching mailbox means no sync and no log line; with several, each gets
                    // its own log entry and sync request.
                    while (mailboxCursor.moveToNext()) {
                        FileLogger.logInfo("EAS TasksSyncAdapterService", "Upload sync requested for " + account.name);
                        ExchangeService.startManualSync(mailboxCursor.getLong(0), 0, null);
                    }
                } finally {
                    mailboxCursor.close();
                }
            }
        } finally {
            c.close();
        }
    }
}
