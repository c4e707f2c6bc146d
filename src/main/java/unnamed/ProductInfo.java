/*
 * Carries a title and a summary, read through getters, on top of ProductEntry; the static
 * companion has no fields, and its marker constructor only delegates to the no-arg one.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ProductInfo extends ProductEntry {
    public static final ProductInfo.Companion companion = new ProductInfo.Companion(null);
    public String title;
    public String summary;

    public final String getTitle() {
        return this.title;
    }

    public final String getSummary() {
        return this.summary;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
