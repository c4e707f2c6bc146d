/*
 * Keeps a private ArrayList copy of the given items and answers queries with new lists, either all
 * items or only those a Filter3 accepts, in iteration order. Iteration walks such a copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

// Methods for interacting with collections.
public class FilterableCollection<T> implements CollectionSource<T>, Iterable {
    public Collection<T> items;

    public FilterableCollection(Collection<T> items) {
        // Copying means later changes to the caller's collection do not show here.
        this.items = new ArrayList<T>(items);
    }

    @Override
    public Collection<T> query(Filter3<T> filter) {
        if (filter == null) {
            return new ArrayList<T>(items);
        }

        List<T> result = new ArrayList<T>();
        for (Iterator<T> iterator = items.iterator(); iterator.hasNext(); ) {
            T filtered = iterator.next();
            if (filter.accept(filtered)) {
                result.add(filtered);
            }
        }
        return result;
    }

    @Override
    public Iterator<T> iterator() {
        // Iterates a fresh copy, so Iterator.remove changes the copy and not items.
        return query(null).iterator();
    }

}
