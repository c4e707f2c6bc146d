package unnamed;

public abstract class TypedItem {
    public final String type;

    /**
     * The type is fixed at construction and checked by Preconditions2 first.
     */
    public TypedItem(String type) {
        Preconditions2.checkNotNull(type, "type");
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
