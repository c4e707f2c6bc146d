package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * A named background thread that handles requests one after another: each request is a message
 * whose object is its kind (an action) and whose data are its extras. A thread made for one
 * request quits once it is done with it.
 */
public abstract class BaseHandlerThread extends HandlerThread {

    /**
     * Set for a thread that is to quit after the request it was made for.
     */
    public volatile boolean quitWhenDone;
    public Handler handler;

    public BaseHandlerThread(String name) {
        super(name);
    }

    /**
     * Queues a request of the given kind; the thread starts with its first request.
     */
    public synchronized void post(String kind, Bundle extras) {
        if (handler == null) {
            start();
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    handleRequest(msg, (String) msg.obj);
                }
            };
        }
        Message msg = handler.obtainMessage(0, kind);
        if (extras != null) {
            msg.setData(extras);
        }
        handler.sendMessage(msg);
    }

    /**
     * Handles one request on this thread.
     */
    public void handleRequest(Message msg, String kind) {
        handleAction(msg, kind);
        stopIfDone();
    }

    public abstract void handleAction(Message msg, String action);

    public void stopIfDone() {
        if (quitWhenDone) {
            quitSafely();
        }
    }
}
