package unnamed;

import kotlin.jvm.internal.Intrinsics;

public abstract class TypedItem {
    public final String type;

    /**
     * The type is fixed at construction and checked by Intrinsics first.
     */
    public TypedItem(String type) {
        Intrinsics.checkNotNull(type, "type");
        this.type = type;
    }

    /**
     * Get the item type.
     *
     * @return The item type.
     */
    public String getType() {
        return type;
    }
}
