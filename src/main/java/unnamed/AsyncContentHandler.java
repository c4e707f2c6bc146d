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
     * Maps operation types 1 to 5 (query, insert, update, delete, batch) to one letter each. Any
     * other value gives '?'.
     */
    public static class OperationTypeCode
    {

        public static char toCode(int i)
        {
            switch(i)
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
     * Only records the token under "CanToken". Nothing here removes a pending operation.
     */
    public final void sendCancel(int i)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("CanToken", i);
        Analytics.track("Cancel", AsyncOperation.class.getSimpleName(), bundle);
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * The counter is static, so tokens are unique across all instances until the int wraps around.
     */
    public final int nextToken()
    {
        return tokenCounter.getAndIncrement();
    }

    /**
     * The on...Complete callbacks do nothing by default. Subclasses override the ones they need.
     */
    public void onBatchComplete(int i, Object obj, ContentProviderResult acontentproviderresult[])
    {
    }

    public void onDeleteComplete(int i, Object obj, int j)
    {
    }

    public void onInsertComplete(int i, Object obj, Uri uri)
    {
    }

    public void onQueryComplete(int i, Object obj, Cursor cursor)
    {
    }

    public void onUpdateComplete(int i, Object obj, int j)
    {
    }

    @Override
    public void handleMessage(Message message)
    {
        // message.what carries the token and arg1 the operation type. The result is cast according
        // to that type. A result of the wrong type throws ClassCastException, and an unknown type
        // is ignored.
        AsyncOperation.Arguments arguments = (AsyncOperation.Arguments)message.obj;
        int i = message.what;
        int j = message.arg1;
        switch(j)
        {
        case 1:
            onQueryComplete(i, arguments.cookie, (Cursor)arguments.result);
            break;

        case 2:
            onInsertComplete(i, arguments.cookie, (Uri)arguments.result);
            break;

        case 3:
            onUpdateComplete(i, arguments.cookie, ((Integer)arguments.result).intValue());
            break;

        case 4:
            onDeleteComplete(i, arguments.cookie, ((Integer)arguments.result).intValue());
            break;

        case 5:
            onBatchComplete(i, arguments.cookie, (ContentProviderResult[])arguments.result);
            break;
        }
    }

    /**
     * Every start method builds its Arguments, tags them with the same type number that
     * handleMessage switches on, and passes them in a Bundle under "OpInfoExtra".
     */
    public void startBatch(int i, Object obj, String s, ArrayList<ContentProviderOperation> arraylist, long l)
    {
        AsyncOperation.Arguments arguments = new AsyncOperation.Arguments();
        arguments.operationType = 5;
        arguments.resolver = context.getContentResolver();
        arguments.handler = selfHandler;
        arguments.token = i;
        arguments.cookie = obj;
        arguments.authority = s;
        arguments.operations = arraylist;
        arguments.delayMillis = l;
        Bundle bundle = new Bundle();
        bundle.putParcelable("OpInfoExtra", arguments);
        Analytics.track("Query", AsyncOperation.class.getSimpleName(), bundle);
    }

    public void startDelete(int i, Object obj, Uri uri, String s, String as[], long l)
    {
        AsyncOperation.Arguments arguments = new AsyncOperation.Arguments();
        arguments.operationType = 4;
        arguments.resolver = context.getContentResolver();
        arguments.handler = selfHandler;
        arguments.token = i;
        arguments.cookie = obj;
        arguments.uri = uri;
        arguments.selection = s;
        arguments.selectionArgs = as;
        arguments.delayMillis = l;
        Bundle bundle = new Bundle();
        bundle.putParcelable("OpInfoExtra", arguments);
        Analytics.track("Query", AsyncOperation.class.getSimpleName(), bundle);
    }

    public void startInsert(int i, Object obj, Uri uri, ContentValues contentvalues, long l)
    {
        AsyncOperation.Arguments arguments = new AsyncOperation.Arguments();
        arguments.operationType = 2;
        arguments.resolver = context.getContentResolver();
        arguments.handler = selfHandler;
        arguments.token = i;
        arguments.cookie = obj;
        arguments.uri = uri;
        arguments.values = contentvalues;
        arguments.delayMillis = l;
        Bundle bundle = new Bundle();
        bundle.putParcelable("OpInfoExtra", arguments);
        Analytics.track("Query", AsyncOperation.class.getSimpleName(), bundle);
    }

    /**
     * Unlike the other start methods, this one sets no delayMillis, so that field keeps its
     * Arguments default.
     */
    public void startQuery(int i, Object obj, Uri uri, String as[], String s, String as1[], String s1)
    {
        AsyncOperation.Arguments arguments = new AsyncOperation.Arguments();
        arguments.operationType = 1;
        arguments.resolver = context.getContentResolver();
        arguments.handler = selfHandler;
        arguments.token = i;
        arguments.cookie = obj;
        arguments.uri = uri;
        arguments.projection = as;
        arguments.selection = s;
        arguments.selectionArgs = as1;
        arguments.sortOrder = s1;
        Bundle bundle = new Bundle();
        bundle.putParcelable("OpInfoExtra", arguments);
        Analytics.track("Query", AsyncOperation.class.getSimpleName(), bundle);
    }

    public void startUpdate(int i, Object obj, Uri uri, ContentValues contentvalues, String s, String as[], long l)
    {
        AsyncOperation.Arguments arguments = new AsyncOperation.Arguments();
        arguments.operationType = 3;
        arguments.resolver = context.getContentResolver();
        arguments.handler = selfHandler;
        arguments.token = i;
        arguments.cookie = obj;
        arguments.uri = uri;
        arguments.values = contentvalues;
        arguments.selection = s;
        arguments.selectionArgs = as;
        arguments.delayMillis = l;
        Bundle bundle = new Bundle();
        bundle.putParcelable("OpInfoExtra", arguments);
        Analytics.track("Query", AsyncOperation.class.getSimpleName(), bundle);
    }

    public static AtomicInteger tokenCounter = new AtomicInteger(0);
    public Handler selfHandler = this;
    public Context context;

}
