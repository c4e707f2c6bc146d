/*
 * Options object whose instances all compare equal and share one hash taken from the class, so any
 * instance works as the same key.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

public final class SingletonKey implements Api.ApiOptions.NotRequiredOptions {

    @Override
    public final boolean equals(Object o) {
        return o instanceof SingletonKey;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(SingletonKey.class);
    }
}
