package unnamed;

import java.util.Collection;

/**
 * Represents some source of data as a <code>Collection</code> of entities and
 * provides a necessary method for queries.
 */
public interface CollectionSource<T> {

  /**
   * Returns the entities of this source that the filter accepts.
   */
  Collection<T> query(Filter3<T> filter);

}
