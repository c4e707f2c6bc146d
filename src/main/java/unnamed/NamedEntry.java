/*
 * Read-only view of a named entry: its directory and hidden flags, its name, and its parent
 * collection.
 */
package unnamed;

public interface NamedEntry {
    boolean isDirectory();

    boolean isHidden();

    String getName();

    EntryCollection getParent();
}
