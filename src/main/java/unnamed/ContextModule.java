package unnamed;

import android.content.Context;

import javax.inject.Provider;

/**
 * Provides the application context to the components built from it.
 */
public final class ContextModule implements Provider {
    public final Context context;

    public ContextModule(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public Object get() {
        return context;
    }
}
