/*
 * Runs a task once, on the next draw or the next global layout of a view, by registering a
 * ViewTreeObserver listener that removes itself afterwards.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

public class ViewDrawCallbacks {
    public static void runOnNextDraw(final View view, final Runnable runnable) {
        final ViewTreeObserver.OnDrawListener onDrawListener = new ViewTreeObserver.OnDrawListener() {
            private boolean done;

            @Override
            public void onDraw() {
                // The listener marks itself done and schedules its own removal before running the
                // task, so the task runs at most once even if it throws.
                if (done) {
                    return;
                }
                done = true;
                final ViewTreeObserver.OnDrawListener self = this;
                // Removal is posted instead of done inline because ViewTreeObserver throws if an
                // OnDrawListener is removed while draw listeners are being dispatched.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.getViewTreeObserver().removeOnDrawListener(self);
                    }
                });
                runnable.run();
            }
        };
        view.getViewTreeObserver().addOnDrawListener(onDrawListener);
    }

    public static void runOnNextLayout(final View view, final Runnable runnable) {
        final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The layout listener unregisters itself directly, before running the task, so a
                // later layout does not rerun it, even one the task itself triggers.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runnable.run();
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }
}
