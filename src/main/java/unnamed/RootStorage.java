package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A storage of a compound file (the root or a sub-storage) and the entries it holds, in directory
 * order: the children form a binary tree of siblings, walked left subtree first.
 */
public class RootStorage extends AbstractNamedItem implements EntryCollection {

    public final List<NamedEntry> children = new ArrayList<NamedEntry>();

    public RootStorage(final StreamProperty property, final RootStorage parent, final PoifsReader reader) {
        super(property, parent);
        final List<StreamProperty> all = reader.properties;
        final Set<Integer> seen = new HashSet<Integer>();
        final List<Integer> stack = new ArrayList<Integer>();
        int current = property.child;
        // in-order walk without recursion; an index seen twice (a corrupt tree) ends the walk
        while (current >= 0 || !stack.isEmpty()) {
            while (current >= 0 && current < all.size() && seen.add(current)) {
                stack.add(current);
                current = all.get(current).leftSibling;
            }
            if (stack.isEmpty()) {
                break;
            }
            final StreamProperty entry = all.get(stack.remove(stack.size() - 1));
            if (entry.isDirectory()) {
                this.children.add(new RootStorage(entry, this, reader));
            } else if (entry.type == StreamProperty.TYPE_STREAM) {
                this.children.add(new SettingsBackedConnection(entry, this));
            }
            current = entry.rightSibling;
        }
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    @Override
    public Iterator<NamedEntry> entries() {
        return this.children.iterator();
    }

    @Override
    public Iterator<NamedEntry> iterator() {
        return entries();
    }
}
