package unnamed;

/**
 * A failure of the value of the item's entry of the given name.
 */
public class TypedItemValueException extends Exception {
    public final TypedItem item;
    public final String name;

    public TypedItemValueException(TypedItem item, String name) {
        super(item.getType() + ": " + name);
        this.item = item;
        this.name = name;
    }
}
