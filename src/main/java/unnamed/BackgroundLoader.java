package unnamed;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * A loader that loads its data on a background thread and keeps the last result: a restarted
 * loader delivers it at once and loads again only when its content changed.
 */
public abstract class BackgroundLoader<T> extends AsyncTaskLoader<T> {

    public T result;

    public BackgroundLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onReset() {
        onStopLoading();
        releaseResult();
    }

    /**
     * Drops the kept result.
     */
    public void releaseResult() {
        result = null;
    }
}
