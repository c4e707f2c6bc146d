package unnamed;

/**
 * A failure of the item's entry of the given name.
 */
public class TypedItemException extends Exception {
    public final TypedItem item;
    public final String name;

    public TypedItemException(TypedItem item, String name) {
        super(item.getType() + ": " + name);
        this.item = item;
        this.name = name;
    }
}
