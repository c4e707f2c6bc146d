/*
 * Immutable options that carry one optional api name, created through Builder, and can be written
 * out as a Bundle. Play services reads them as optional options for an Api.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Objects;

import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Value object with one optional api name. Objects and hash depend only on that name.
 */
public class ApiOptions implements Api.ApiOptions.Optional {
    /**
     * Built from a fresh Builder whose apiName was never set, so DEFAULT has a null name.
     */
    public static final ApiOptions DEFAULT = builder().build();
    public final String apiName;

    public static class Builder {
        public String apiName;

        public Builder(DefaultConstructorMarker marker) {
        }

        public ApiOptions build() {
            // build copies the builder's current apiName, so changing the builder afterwards does
            // not affect objects already built.
            return new ApiOptions(this.apiName, (DefaultConstructorMarker)null);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ApiOptions)) {
            return false;
        }
        return Objects.equal(this.apiName, ((ApiOptions)obj).apiName);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.apiName);
    }

    public ApiOptions(String apiName, DefaultConstructorMarker marker) {
        this.apiName = apiName;
    }

    public static Builder builder() {
        return new Builder((DefaultConstructorMarker)null);
    }

    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        String apiName = this.apiName;
        // A null name leaves the bundle empty rather than storing a null "api" entry, so DEFAULT
        // yields an empty Bundle.
        if (apiName != null) {
            bundle.putString("api", apiName);
        }
        return bundle;
    }
}
