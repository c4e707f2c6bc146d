/*
 * Abstract callback that receives a result with optional activity options; subclasses implement
 * delivery and cancellation, and deliver() forwards to onDeliver.
 */
package unnamed;

import android.annotation.SuppressLint;

import androidx.core.app.ActivityOptionsCompat;

public abstract class ActionCallback<T> {

    public abstract void onDeliver(@SuppressLint("UnknownNullness") T result, ActivityOptionsCompat options);

    public void deliver(@SuppressLint("UnknownNullness") T result) {
        // Delivers the result with null options.
        onDeliver(result, null);
    }

    public abstract void cancel();
}
