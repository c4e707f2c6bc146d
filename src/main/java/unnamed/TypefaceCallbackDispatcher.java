/*
 * Delivers a font load outcome to a FontCallback on the given Handler's thread. dispatchResult
 * picks success or failure, and each notify method posts a Runnable, so the callback runs later on
 * that handler's looper rather than on the caller's thread.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Handler;

public class TypefaceCallbackDispatcher {
    public final FontCallback callback;
    public final Handler handler;

    public TypefaceCallbackDispatcher(FontCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    public void dispatchResult(FontResult fontResult) {
        if (fontResult.isSuccess()) {
            notifySuccess(fontResult.typeface);
        } else {
            // Failure passes the integer result code through unchanged.
            notifyFailure(fontResult.result);
        }
    }

    public final void notifyFailure(final int i) {
        // A final local is captured so the anonymous Runnable can use it.
        final FontCallback fontCallback = callback;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                fontCallback.notifyFailure(i);
            }
        });
    }

    public final void notifySuccess(final Typeface typeface) {
        final FontCallback fontCallback = callback;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                fontCallback.notifySuccess(typeface);
            }
        });
    }
}
