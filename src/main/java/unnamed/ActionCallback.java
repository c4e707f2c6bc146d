package unnamed;

import android.annotation.SuppressLint;

public abstract class ActionCallback<T> {

    public abstract void onDeliver(@SuppressLint("UnknownNullness") T result, ccChips chips);

    public void deliver(@SuppressLint("UnknownNullness") T result) {
        // Delivers the result with a null ccChips argument.
        onDeliver(result, null);
    }

    public abstract void cancel();
}
