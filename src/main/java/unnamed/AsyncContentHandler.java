/*
 * Bundles the arguments of a content-resolver query, insert, update, delete or batch into an
 * AsyncOperation.Arguments parcel and hands it to Analytics.track under the key "OpInfoExtra",
 * with this handler named as the reply target. Replies arrive through handleMessage, which expects
 * the token in what, the operation type (1 query, 2 insert, 3 update, 4 delete, 5 batch) in arg1
 * and an Arguments object in obj, and routes the result to the matching on...Complete hook.
 * Subclasses override those hooks. Tokens from nextToken come from one counter shared by every
 * instance.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncContentHandler extends Handler
{
    /**
     * Maps the operation-type numbers used in Arguments.operationType and message.arg1 to one
     * letter; for example 3 gives 'U', and any number outside 1 to 5 gives '?'.
     */
    public static class OperationTypeCode
    {

        public static char toCode(int operationType)
        {
            switch(operationType)
            {
            case 1:
                return 'Q';

            case 2:
                return 'I';

            case 3:
                return 'U';

            case 4:
                return 'D';

            case 5:
                return 'B';
            }
            return '?';
        }

        public OperationTypeCode()
        {
        }
    }


    public AsyncContentHandler(Context context)
    {
        this.context = context;
    }

    /**
     * Passes only the token, under "CanToken", to Analytics.track with the "Cancel" event; this
     * handler's own message queue is left untouched.
     */
    public final void sendCancel(int token)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("CanToken", token);
        Analytics.track("Cancel", AsyncOperation.class.getSimpleName(), bundle);
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * Returns the counter's value before incrementing it, so the first call in the process gives
     * 0. The counter is static and atomic, so tokens stay distinct across instances and threads
     * until the int wraps around.
     */
    public final int nextToken()
    {
        return tokenCounter.getAndIncrement();
    }

    /**
     * Empty hooks for subclasses to override; token is the reply's what field and cookie is
     * whatever the reply's Arguments carries.
     */
    public void onBatchComplete(int token, Object cookie, ContentProviderResult results[])
    {
    }

    public void onDeleteComplete(int token, Object cookie, int result)
    {
    }

    public void onInsertComplete(int token, Object cookie, Uri uri)
    {
    }

    public void onQueryComplete(int token, Object cookie, Cursor cursor)
    {
    }

    public void onUpdateComplete(int token, Object cookie, int result)
    {
    }

    @Override
    public void handleMessage(Message message)
    {
        // obj must be an Arguments instance whose result field holds a Cursor, Uri, Integer or
        // ContentProviderResult[] according to arg1; a null Integer for update or delete fails on
        // unboxing.
        AsyncOperation.Arguments arguments = (AsyncOperation.Arguments)message.obj;
        int token = message.what;
        int operationType = message.arg1;
        // Operation types other than 1 to 5 match no case and are ignored.
        switch(operationType)
        {
        case 1:
            onQueryComplete(token, arguments.cookie, (Cursor)arguments.result);
            break;

        case 2:
            onInsertComplete(token, arguments.cookie, (Uri)arguments.result);
            break;

        case 3:
            onUpdateComplete(token, arguments.cookie, ((Integer)arguments.result).intValue());
            break;

        case 4:
            onDeleteComplete(token, arguments.cookie, ((Integer)arguments.result).intValue());
            break;

        case 5:
            onBatchComplete(token, arguments.cookie, (ContentProviderResult[])arguments.result);
            break;
        }
    }

    public void startBatch(int token, Object cookie, String authority, ArrayList<ContentProviderOperation> operations, long delayMillis)
    {
        AsyncOperation.Arguments arguments = new AsyncOperation.Arguments();
        arguments.operationType = 5;
        // The resolver is taken from the context at call time and travels inside the arguments,
        // together with selfHandler as the handler meant to receive the reply.
        arguments.resolver = context.getContentResolver();
        arguments.handler = selfHandler;
        arguments.token = token;
        arguments.cookie = cookie;
        arguments.authority = authority;
        arguments.operations = operations;
        arguments.delayMillis = delayMillis;
        Bundle bundle = new Bundle();
        bundle.putParcelable("OpInfoExtra", arguments);
        // Every start method reports under the "Query" event name; only the operationType inside
        // the parceled arguments tells them apart.
        Analytics.track("Query", AsyncOperation.class.getSimpleName(), bundle);
    }

    public void startDelete(int token, Object cookie, Uri uri, String selection, String selectionArgs[], long delayMillis)
    {
        AsyncOperation.Arguments arguments = new AsyncOperation.Arguments();
        arguments.operationType = 4;
        arguments.resolver = context.getContentResolver();
        arguments.handler = selfHandler;
        arguments.token = token;
        arguments.cookie = cookie;
        arguments.uri = uri;
        arguments.selection = selection;
        arguments.selectionArgs = selectionArgs;
        arguments.delayMillis = delayMillis;
        Bundle bundle = new Bundle();
        bundle.putParcelable("OpInfoExtra", arguments);
        Analytics.track("Query", AsyncOperation.class.getSimpleName(), bundle);
    }

    public void startInsert(int token, Object cookie, Uri uri, ContentValues values, long delayMillis)
    {
        AsyncOperation.Arguments arguments = new AsyncOperation.Arguments();
        arguments.operationType = 2;
        arguments.resolver = context.getContentResolver();
        arguments.handler = selfHandler;
        arguments.token = token;
        arguments.cookie = cookie;
        arguments.uri = uri;
        arguments.values = values;
        arguments.delayMillis = delayMillis;
        Bundle bundle = new Bundle();
        bundle.putParcelable("OpInfoExtra", arguments);
        Analytics.track("Query", AsyncOperation.class.getSimpleName(), bundle);
    }

    /**
     * Unlike the other start methods, a query takes no delay, so this method never sets
     * delayMillis.
     */
    public void startQuery(int token, Object cookie, Uri uri, String projection[], String selection, String selectionArgs[], String sortOrder)
    {
        AsyncOperation.Arguments arguments = new AsyncOperation.Arguments();
        arguments.operationType = 1;
        arguments.resolver = context.getContentResolver();
        arguments.handler = selfHandler;
        arguments.token = token;
        arguments.cookie = cookie;
        arguments.uri = uri;
        arguments.projection = projection;
        arguments.selection = selection;
        arguments.selectionArgs = selectionArgs;
        arguments.sortOrder = sortOrder;
        Bundle bundle = new Bundle();
        bundle.putParcelable("OpInfoExtra", arguments);
        Analytics.track("Query", AsyncOperation.class.getSimpleName(), bundle);
    }

    public void startUpdate(int token, Object cookie, Uri uri, ContentValues values, String selection, String selectionArgs[], long delayMillis)
    {
        AsyncOperation.Arguments arguments = new AsyncOperation.Arguments();
        arguments.operationType = 3;
        arguments.resolver = context.getContentResolver();
        arguments.handler = selfHandler;
        arguments.token = token;
        arguments.cookie = cookie;
        arguments.uri = uri;
        arguments.values = values;
        arguments.selection = selection;
        arguments.selectionArgs = selectionArgs;
        arguments.delayMillis = delayMillis;
        Bundle bundle = new Bundle();
        bundle.putParcelable("OpInfoExtra", arguments);
        Analytics.track("Query", AsyncOperation.class.getSimpleName(), bundle);
    }

    public static AtomicInteger tokenCounter = new AtomicInteger(0);
    /**
     * Refers to this object so the reply target can be stored in Arguments as a plain Handler.
     */
    public Handler selfHandler = this;
    public Context context;

}
