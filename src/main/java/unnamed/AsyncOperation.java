package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * The thread that runs the content operations AsyncContentHandler starts: a "Query" request
 * carries its Arguments under "OpInfoExtra" and runs after their delay; a "Cancel" request drops
 * the operations of the token under "CanToken" that have not run yet. The result goes back to
 * the operation's handler with the token as what, the operation type as arg1 and the Arguments as
 * obj.
 */
public class AsyncOperation extends BaseHandlerThread {
    public static final String TAG = "AsyncOperation";

    public Handler worker;

    public AsyncOperation(String name) {
        super(name);
    }

    @Override
    public void handleAction(Message msg, String action) {
        if (worker == null) {
            worker = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message message) {
                    execute((Arguments) message.obj);
                }
            };
        }
        if ("Cancel".equals(action)) {
            worker.removeMessages(msg.getData().getInt("CanToken"));
        } else if ("Query".equals(action)) {
            Arguments arguments = msg.getData().getParcelable("OpInfoExtra");
            worker.sendMessageDelayed(worker.obtainMessage(arguments.token, arguments), arguments.delayMillis);
        }
    }

    public void execute(Arguments arguments) {
        ContentResolver resolver = arguments.resolver;
        switch (arguments.operationType) {
            case 1:
                Cursor cursor;
                try {
                    cursor = resolver.query(arguments.uri, arguments.projection, arguments.selection,
                            arguments.selectionArgs, arguments.sortOrder);
                    if (cursor != null) {
                        // fills the cursor window here, off the main thread
                        cursor.getCount();
                    }
                } catch (Exception e) {
                    FileLogger.logError(TAG, e, "Query failed");
                    cursor = null;
                }
                arguments.result = cursor;
                break;
            case 2:
                arguments.result = resolver.insert(arguments.uri, arguments.values);
                break;
            case 3:
                arguments.result = resolver.update(arguments.uri, arguments.values, arguments.selection,
                        arguments.selectionArgs);
                break;
            case 4:
                arguments.result = resolver.delete(arguments.uri, arguments.selection, arguments.selectionArgs);
                break;
            case 5:
                try {
                    arguments.result = resolver.applyBatch(arguments.authority, arguments.operations);
                } catch (RemoteException | OperationApplicationException e) {
                    FileLogger.logError(TAG, e, "Batch failed");
                }
                break;
        }
        arguments.handler.obtainMessage(arguments.token, arguments.operationType, 0, arguments).sendToTarget();
    }

    /**
     * One operation with its result. It holds the resolver and the handler of its caller, so it
     * only travels inside this process.
     */
    public static class Arguments implements Parcelable {
        public int operationType;
        public ContentResolver resolver;
        public Handler handler;
        public int token;
        public Object cookie;
        public Uri uri;
        public String[] projection;
        public String selection;
        public String[] selectionArgs;
        public String sortOrder;
        public ContentValues values;
        public String authority;
        public ArrayList<ContentProviderOperation> operations;
        public long delayMillis;
        public Object result;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            throw new UnsupportedOperationException("Operation arguments stay in this process");
        }
    }
}
