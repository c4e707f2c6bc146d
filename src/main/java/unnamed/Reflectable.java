package unnamed;

/**
 * Marks a generated struct whose schema can be read from its static fields class.
 */
public interface Reflectable {
}
