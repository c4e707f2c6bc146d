/*
 * Helper routines for an account store backed by a content provider. They build query URIs that
 * carry a sync-adapter flag plus account or mailbox parameters, insert an account row into the
 * calendars table, and look up, read or delete rows by id or by server id. Cursors opened with
 * ID_PROJECTION hold only the _id column, at index 0. queryById and queryByServerIdAndAccount
 * return open cursors, while readAccountValues and findIdByServerId close theirs before they
 * return. BatchOperations collects delete operations against one base URI.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import java.util.ArrayList;

public class AccountProviderHelper
{

    public static final String[] ID_PROJECTION = {
        "_id"
    };

    /**
     * Both ids are unboxed, so a null Long throws NullPointerException. Example: ids 3 and 9 give
     * ...?caller_is_syncadapter=true&accountId=3&mailboxId=9.
     */
    public static Uri buildMailboxUri(Uri uri, Long accountId, Long mailboxId)
    {
        uri = uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").appendQueryParameter("accountId", Long.toString(accountId.longValue())).appendQueryParameter("mailboxId", Long.toString(mailboxId.longValue())).build();
        return uri;
    }

    /**
     * Uses the keys account_id and source_id, unlike the camelCase keys of buildMailboxUri;
     * Uri.Builder encodes sourceId as it appends it.
     */
    public static Uri buildSourceIdUri(Uri uri, Long accountId, String sourceId)
    {
        uri = uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").appendQueryParameter("account_id", Long.toString(accountId.longValue())).appendQueryParameter("source_id", sourceId).build();
        return uri;
    }

    public static Uri buildAccountUri(Uri uri, String accountName, String accountType)
    {
        uri = uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").appendQueryParameter("accountName", accountName).appendQueryParameter("accountType", accountType).build();
        return uri;
    }

    /**
     * Inserts a visible calendar row keyed by the account's own id, named by its email address and
     * colored from the account's cached paint. The new row id is read from path segment 1 of the
     * returned URI, stored as a string in delete.serverId, then parsed. Example: segments [x, 42]
     * store "42" and return 42. A segment that is not numeric makes Long.parseLong throw
     * NumberFormatException. Returns -1 and leaves delete untouched when insert yields null.
     */
    public static long insertAccount(EasSyncTask service, EmailAccount account, Mailbox2 delete)
    {
        ContentValues values = new ContentValues();
        values.put("_id", Long.valueOf(account.id));
        values.put("accountName", account.emailAddress);
        values.put("accountType", "com.zalrenex.maas360.exchange");
        values.put("displayName", account.emailAddress);
        values.put("visible", Integer.valueOf(1));
        values.put("color", Integer.valueOf(AccountColorCache.getInstance(service.context).getPaint(account.id).getColor()));
        Uri uri = service.contentResolver.insert(CalendarProviderUris.CalendarsTable.CONTENT_URI, values);
        if(uri != null)
        {
            delete.serverId = uri.getPathSegments().get(1);
            return Long.parseLong(delete.serverId);
        } else
        {
            return -1L;
        }
    }

    /**
     * Returns the cursor unclosed, and possibly null; the caller must close it.
     */
    public static Cursor queryById(ContentResolver resolver, String id)
    {
        return resolver.query(((NotesContract.Notes) null).CONTENT_URI, ID_PROJECTION, "_id=?", new String[] {
            id
        }, null);
    }

    /**
     * A null projection copies every column of the first matching row. Returns null when there is
     * no cursor or no row, and the finally block closes the cursor on both paths.
     */
    public static ContentValues readAccountValues(ContentResolver resolver, Long id)
    {
        Cursor cursor = null;
        try
        {
            cursor = resolver.query(((NotesContract.Notes) null).CONTENT_URI, null, "_id=?", new String[] {
                Long.toString(id.longValue())
            }, null);
            if(cursor == null || !cursor.moveToFirst())
            {
                return null;
            }
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Returns column 0 (_id) of the first matching row, or -1 when nothing matches; with several
     * matches, the row the provider lists first wins, because no sort order is given.
     */
    public static long findIdByServerId(ContentResolver resolver, long accountId, String id)
    {
        long mailboxId = -1L;
        Cursor cursor = queryByServerIdAndAccount(resolver, accountId, id);
        try
        {
            if(cursor != null && cursor.moveToFirst())
            {
                mailboxId = cursor.getLong(0);
            }
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return mailboxId;
    }

    public static Cursor queryByServerIdAndAccount(ContentResolver resolver, long accountId, String serverId)
    {
        return resolver.query(((NotesContract.Notes) null).CONTENT_URI, ID_PROJECTION, "syncServerId=? AND accountId=?", new String[] {
            serverId, Long.toString(accountId)
        }, null);
    }

    public static Uri buildAccountNameUri(Uri contentUri, String accountName)
    {
        return contentUri.buildUpon().appendQueryParameter("accountName", accountName).appendQueryParameter("accountType", "com.zalrenex.maas360.exchange").appendQueryParameter("caller_is_syncadapter", "true").build();
    }

    /**
     * Deletes every row at uri (no selection) before storing the new key on the mailbox and
     * through update. If the delete throws, the key stays unchanged.
     */
    public static void resetSyncKey(Context context, Uri uri, Mailbox2 mailbox, String syncKey)
    {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(uri, null, null);
        mailbox.syncKey = syncKey;
        ContentValues values = new ContentValues();
        values.put("syncKey", syncKey);
        mailbox.update(context, values);
    }

    /**
     * count rises on each call to the overriding add, including calls made by addDelete; results
     * starts as null.
     */
    public static class BatchOperations extends ArrayList<BatchOperation.BatchEntry>
	{
		private static final long serialVersionUID = 1L;
	    public Uri baseUri;
	    public int count;
	    public ContentProviderResult results[];

	    public BatchOperations(Uri baseUri)
	    {
	        count = 0;
	        results = null;
	        this.baseUri = baseUri;
	    }

	    @Override
		public boolean add(BatchOperation.BatchEntry entry)
	    {
	        super.add(entry);
	        count++;
	        return true;
	    }

	    public void addDelete(long id)
	    {
	        // Appends id as a path segment, so a base of .../items with id 7 targets .../items/7.
	        add(new BatchOperation.BatchEntry(ContentProviderOperation.newDelete(ContentUris.withAppendedId(baseUri, id))));
	    }

    }

}
