/*
 * Asks ExchangeService to start a manual sync for each mailbox that has pending local changes.
 * upsyncChanges builds an account-id selection with buildAccountFilter and reads the mailboxId
 * column of the sync-items table under it. It drops repeated ids while keeping first-seen order,
 * logs the row count and starts one sync per distinct mailbox. upsyncFolders does the same for
 * folder rows supplied by the caller, matching them to accounts by address.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zalrenex.maas360.exchange.ExchangeService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MailboxUpsyncReceiver implements UpsyncListener
{

    @Override
    public void upsyncChanges(Context context)
    {
        // Holds distinct mailbox ids in first-seen order.
        ArrayList arraylist = new ArrayList();
        ContentResolver contentresolver = context.getContentResolver();
        String accountFilter = buildAccountFilter(context);
        if(!TextUtils.isEmpty(accountFilter))
        {
            try
            {
                Cursor cursor = contentresolver.query(TasksContract.SyncItems.CONTENT_URI, mailboxProjection, accountFilter, null, null);
                if(cursor == null)
                {
                    // A null cursor is treated as the provider being unavailable: control jumps to
                    // the catch below, which logs and starts no syncs.
                    throw new ProcessingException2();
                }
                int changeCount = 0;
                try
                {
                    do
                    {
                        if(!cursor.moveToNext())
                        {
                            break;
                        }
                        // Counts every row, repeats included, so the logged number can exceed the
                        // syncs started; rows 5, 5, 9 log 3 changes but start syncs only for 5 and
                        // 9.
                        changeCount++;
                        long mailboxId = cursor.getLong(0);
                        if(!arraylist.contains(Long.valueOf(mailboxId)))
                        {
                            arraylist.add(Long.valueOf(mailboxId));
                        }
                    } while(true);
                }
                finally
                {
                    // Closing in finally releases the cursor even if reading a row throws.
                    cursor.close();
                }
                if(changeCount > 0)
                {
                    FileLogger.logInfo(TAG, new String[] {
                        (new StringBuilder()).append("Upsyncing ").append(changeCount).append(" changes").toString()
                    });
                }
                Iterator iterator = arraylist.iterator();
                do
                {
                    if(!iterator.hasNext())
                    {
                        break;
                    }
                    Long mailboxId = (Long)iterator.next();
                    FileLogger.logInfo(TAG, new String[] {
                        (new StringBuilder()).append("Upload sync requested for mailbox id ").append(mailboxId).toString()
                    });
                    ExchangeService.startManualSync(mailboxId.longValue(), 0, null);
                } while(true);
            }
            catch(ProcessingException2 e)
            {
                FileLogger.logError(TAG, new String[] {
                    "EmailProvider unavailable; aborting alarm receiver"
                });
            }
        }
    }

    // Asks for the sync of each folder that holds changes made on the device: the rows name the account's address
    // and the folder's server id. Only the Exchange Web Services engine syncs calendars and contacts.
    public static void upsyncFolders(Context context, Cursor folders)
    {
        // Accounts are loaded once before the loop, so every row is matched against the same
        // in-memory list instead of a new query.
        List<EmailAccount> accounts = EmailAccount.getAllAccounts(context);
        try
        {
            while(folders.moveToNext())
            {
                EmailAccount account = EmailAccount.findByEmailAddress(folders.getString(0), accounts);
                Mailbox2 mailbox = account == null || !account.isEwsAccount() ? null : Mailbox2.findByFolderId(context, account.id, folders.getString(1));
                if(mailbox != null)
                {
                    FileLogger.logInfo(TAG, "Upload sync requested for mailbox id " + mailbox.id);
                    ExchangeService.startManualSync(mailbox.id, 0, null);
                }
            }
        }
        finally
        {
            // The passed-in cursor is owned here and closed even if a lookup throws, so callers
            // must not reuse it afterwards.
            folders.close();
        }
    }

    // Builds a selection matching every known account id
    public final String buildAccountFilter(Context context)
    {
        String projection[] = {
            "_id"
        };
        HashSet hashset = new HashSet();
        // The result is never empty: ids 3 and 7 give "accountId in ( 3,7 )" in HashSet iteration
        // order, and no accounts give "accountId in (  )".
        StringBuilder stringbuilder = new StringBuilder("accountId in ( ");
        ContentResolver contentresolver = context.getContentResolver();
        Cursor cursor = contentresolver.query(EmailAccount.ACCOUNT_URI, projection, null, null, null);
        try
        {
            do
            {
                if(!cursor.moveToNext())
                {
                    break;
                }
                long accountId = cursor.getLong(0);
                hashset.add(Long.valueOf(accountId));
            } while(true);
        }
        finally
        {
            cursor.close();
        }
        boolean first = true;
        long accountId;
        // The id is appended in the loop's update clause, after the body decides on a comma, so
        // commas fall only between ids.
        for(Iterator iterator = hashset.iterator(); iterator.hasNext(); stringbuilder.append(accountId))
        {
            accountId = ((Long)iterator.next()).longValue();
            if(!first)
            {
                stringbuilder.append(',');
            } else
            {
                first = false;
            }
        }

        stringbuilder.append(" )");
        return stringbuilder.toString();
    }

    public static final String TAG;
    public final String mailboxProjection[] = {
        "mailboxId"
    };

    static 
    {
        // Tag passed with every log line from this class.
        TAG = "d40";
    }
}
