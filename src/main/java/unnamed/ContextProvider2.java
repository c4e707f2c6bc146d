/*
 * Provider that builds a new ContextComponent on every get call, using the Context taken from the
 * wrapped provider.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

public final class ContextProvider2 implements Provider {
    public final Provider provider;

    public ContextProvider2(Provider applicationProvider) {
        this.provider = applicationProvider;
    }

    @Override
    public final Object get() {
        // The wrapped provider must be a ContextModule, otherwise this cast throws
        // ClassCastException.
        Context context = ((ContextModule) this.provider).getContext();
        return new ContextComponent(context);
    }
}
