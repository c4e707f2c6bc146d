package unnamed;

import java.util.Iterator;

/**
 * An {@link EntryCollection} is a collection of {@link NamedEntry} objects.
 */
public interface EntryCollection extends NamedEntry, Iterable<NamedEntry> {
    /**
     * @return {@link Iterator} to iterate over entries.
     */
    Iterator<NamedEntry> entries();
}
