package unnamed;

import com.google.android.gms.common.internal.Objects;

/**
 * Every instance equals every other, so all instances act as one key.
 */
public final class SingletonKey implements ApiOptions {

    @Override
    public final boolean equals(Object o) {
        return o instanceof SingletonKey;
    }

    @Override
    public final int hashCode() {
        // Hashes the class, so it agrees with equals across instances.
        return Objects.hashCode(SingletonKey.class);
    }
}
