package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands requests to the app's handler threads. A request sent by name goes to the running thread
 * of that name, made on first use from the handler thread class of that simple name; a request
 * sent with a thread of its own runs on that thread, which quits once it is done with it.
 */
public final class Analytics {
    public static final String TAG = "Analytics";

    /**
     * The packages that hold the handler thread classes reached by name.
     */
    public static final String[] PACKAGES = {"unnamed", "com.zalrenex.maas360.emailcommon.handlerthreads"};

    public static final Map<String, BaseHandlerThread> threads = new HashMap<>();

    public static void dispatch(String request, String name, Bundle data) {
        BaseHandlerThread thread;
        synchronized (threads) {
            thread = threads.get(name);
            // A thread that has quit (its looper gone) is replaced by a new one.
            if (thread == null || (thread.handler != null && !thread.isAlive())) {
                thread = create(name);
                if (thread == null) {
                    FileLogger.logError(TAG, "No handler thread named ", name, " for request ", request);
                    return;
                }
                threads.put(name, thread);
            }
        }
        thread.post(request, data);
    }

    public static void dispatch(String request, BaseHandlerThread thread, Bundle data) {
        thread.quitWhenDone = true;
        thread.post(request, data);
    }

    public static BaseHandlerThread create(String name) {
        for (String pkg : PACKAGES) {
            try {
                return (BaseHandlerThread) Class.forName(pkg + "." + name).getConstructor(String.class).newInstance(name);
            } catch (ClassNotFoundException e) {
                // not in this package: the next one is tried
            } catch (ReflectiveOperationException e) {
                FileLogger.logError(TAG, e);
                return null;
            }
        }
        return null;
    }

    public static void sendAction(String request, String name) {
        dispatch(request, name, null);
    }

    public static void sendEvent(String request, String name) {
        dispatch(request, name, null);
    }

    public static void send(String request, String name, Bundle data) {
        dispatch(request, name, data);
    }

    public static void track(String request, String name, Bundle data) {
        dispatch(request, name, data);
    }

    public static void trackEvent(String request, String name, Bundle data) {
        dispatch(request, name, data);
    }

    public static void logEvent(String request, String name, Bundle data) {
        dispatch(request, name, data);
    }

    public static void dispatchIntent(String request, BaseHandlerThread thread, Bundle data) {
        dispatch(request, thread, data);
    }

    public static void submit(String request, BaseHandlerThread thread, Bundle data) {
        dispatch(request, thread, data);
    }
}
