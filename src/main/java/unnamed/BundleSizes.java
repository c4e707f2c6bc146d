/*
 * Gives Kotlin-style static helpers that store a Size or SizeF in a Bundle by forwarding straight
 * to the Bundle's own put method under the given key.
 */
package unnamed;

import android.os.Bundle;
import android.util.Size;
import android.util.SizeF;

public final class BundleSizes {
    /**
     * Shared instance. The helpers are static and never read it.
     */
    public static final BundleSizes INSTANCE = new BundleSizes();

    public static final void putSize(Bundle $receiver, String key, Size value) {
        $receiver.putSize(key, value);
    }

    public static final void putSizeF(Bundle $receiver, String key, SizeF value) {
        $receiver.putSizeF(key, value);
    }
}
