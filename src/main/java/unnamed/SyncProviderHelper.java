package unnamed;

import android.net.Uri;

/**
 * Builds the sync-adapter URIs of the tasks provider: each marks the call as the sync side's and
 * narrows it to an account, a folder or a mailbox.
 */
public class SyncProviderHelper {

    public static Uri accountUriByName(Uri uri, String accountName) {
        return accountUri(uri, accountName, "com.zalrenex.maas360.exchange");
    }

    public static Uri accountUri(Uri uri, String accountName, String accountType) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("accountName", accountName)
                .appendQueryParameter("accountType", accountType).build();
    }

    /**
     * The folder rows of an account with the given server id (source_id).
     */
    public static Uri sourceIdUri(Uri uri, long accountId, String sourceId) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("account_id", Long.toString(accountId))
                .appendQueryParameter("source_id", sourceId).build();
    }

    public static Uri mailboxUri(Uri uri, long accountId, long mailboxId) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("accountId", Long.toString(accountId))
                .appendQueryParameter("mailboxId", Long.toString(mailboxId)).build();
    }
}
