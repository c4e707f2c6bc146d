/*
 * Keeps key-value entries in insertion order in a doubly linked list and supports iterators that
 * keep working while entries are removed. append adds at the tail and findNode scans from the
 * head. removeKey first tells every registered iterator about the node being removed, then unlinks
 * it; iterators rely on that order, because the node's prev and next links are still intact when
 * they move past it. Iterators are registered in a weak map on creation, so unreachable ones drop
 * out without explicit unregistering. Keys are not unique, because append never checks for an
 * existing key.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.WeakHashMap;

public class LinkedEntryMap<K, V> implements Iterable<Entry<K, V>> {
    /**
     * Only the key set is used; the Boolean value is always false here.
     */
    public final WeakHashMap<NodeListener<K, V>, Boolean> iterators = new WeakHashMap<>();
    public Node<K, V> head;
    /**
     * Changed only by append and removeKey, so it tracks the number of linked nodes.
     */
    public int count = 0;
    public Node<K, V> tail;

    /**
     * Walks from nextNode up to and including stop; advance yields null once nextNode reaches
     * stop, and onRemove shifts either end when the node it points to is removed.
     */
    public abstract static class BaseIterator<K, V> extends NodeListener<K, V> implements Iterator<Entry<K, V>> {
        public Node<K, V> stop;
        public Node<K, V> nextNode;

        public BaseIterator(Node<K, V> first, Node<K, V> last) {
            this.stop = last;
            this.nextNode = first;
        }

        @Override 
        public void onRemove(Node<K, V> entry) {
            // Both ends on the removed node means it was the last one left to visit, so the
            // iteration ends at once; the checks below then see null and do nothing.
            if (this.stop == entry && entry == this.nextNode) {
                this.nextNode = null;
                this.stop = null;
            }

            if (this.stop == entry) {
                // Example: ascending over A, B, C with nextNode A and stop C; removing C moves
                // stop back to B, so the walk ends at B.
                this.stop = stepBack(this.stop);
            }

            if (this.nextNode == entry) {
                // advance still sees the removed node's links because removeKey calls this before
                // unlinking; removing B while nextNode is B and stop is C gives nextNode C.
                this.nextNode = advance();
            }
        }

        @Override
        public Entry<K, V> next() {

            // Call only while hasNext is true; the returned node is the one just passed.
            Node<K, V> result = this.nextNode;
            this.nextNode = advance();
            return result;

        }

        @Override 
        public boolean hasNext() {
            return this.nextNode != null;
        }

        public final Node<K, V> advance() {
            if (this.nextNode == this.stop || this.stop == null) {
                return null;
            } else {
                return stepForward(this.nextNode);
            }
        }

        /**
         * @param entry The removed end entry
         * @return The entry that becomes the new end of the iteration
         */
        public abstract Node<K, V> stepBack(Node<K, V> entry);

        /**
         * @param entry The entry to step forward from
         * @return The next entry in iteration order
         */
        public abstract Node<K, V> stepForward(Node<K, V> entry);
    }

    public static class AscendingIterator<K, V> extends BaseIterator<K, V> {

        public AscendingIterator(Node<K, V> min, Node<K, V> max) {
            super(min, max);
        }

        @Override 
        public Node<K, V> stepForward(Node<K, V> list) {
            return list.next;
        }

        @Override 
        public Node<K, V> stepBack(Node<K, V> list) {
            return list.prev;
        }
    }

    /**
     * Swaps the link directions so stepForward follows prev and stepBack follows next, walking
     * from tail to head with the same end-moving rules.
     */
    public static class DescendingIterator<K, V> extends BaseIterator<K, V> {

        public DescendingIterator(Node<K, V> max, Node<K, V> min) {
            super(max, min);
        }

        @Override 
        public Node<K, V> stepBack(Node<K, V> entry) {
            return entry.next;
        }

        @Override 
        public Node<K, V> stepForward(Node<K, V> entry) {
            return entry.prev;
        }
    }

    /**
     * Iterator that respects concurrent modifications
     */
    public class ForwardIterator extends NodeListener<K, V> implements Iterator<Entry<K,V>> {

        /**
         * current is the node most recently returned; there is no fixed end, so nodes appended
         * after creation are still visited because next and hasNext read links live.
         */
        public Node<K, V> current;
        public boolean atStart = true;

        @Override 
        public void onRemove(Node<K, V> entry) {

            if (entry == current) {
                // Stepping back to the predecessor makes the following next return the node after
                // the removed one; with A, B, C and current B, removing B sets current to A, and
                // next then reads A.next, already relinked to C.
                current = current.prev;
                // With no predecessor the removed node was the head, so the iterator restarts from
                // the new head.
                atStart = current == null;
            }
        }

        @Override 
        public Entry<K, V> next() {

            if (atStart) {
                atStart = false;
                current = head;
            } else {
                // Past the tail this returns null rather than throwing.
                current = current != null ? current.next : null;
            }

            return current;
        }

        @Override 
        public boolean hasNext() {

            if (atStart) {
                return head != null;
            } else {
                return current != null && current.next != null;
            }

        }
    }

    public static class Node<K, V> implements Entry<K, V> {
        public final K key;
        public final V value;
        public Node<K, V> prev;
        public Node<K, V> next;

        /**
         * @param key The key
         * @param value The value
         */
        public Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        /**
         * @param o The object to compare to
         * @return true if the other object is a Node with an equal key and
         *         value, false otherwise
         */
        @Override 
        @SuppressWarnings("RedundantIfStatement")
        public boolean equals(Object o) {

            if (o == this) {
                return true;
            }

            if (!(o instanceof Node)) {
                return false;
            }

            Node<?, ?> that = (Node<?, ?>) o;

            // Calls equals on this node's key and value, so both must be non-null.
            if (!this.key.equals(that.key)) {
                return false;
            }

            if (!this.value.equals(that.value)) {
                return false;
            }

            return true;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override 
        public int hashCode() {
            // XOR of key and value hashes, as the Map.Entry contract specifies.
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override 
        public String toString() {
            return this.key + "=" + this.value;
        }
    }

    /**
     * An implementor can be notified when a node is removed
     */
    public static abstract class NodeListener<K, V> {

        /**
         * This method is called when a node is removed
         */
        public abstract void onRemove(Node<K, V> entry);
    }

    /**
     * Constructor
     */
    public LinkedEntryMap() {

    }

    public Entry<K, V> eldest(){
        return head;
    }

    /**
     * Linear scan from the head; with duplicate keys the oldest matching node is returned, and
     * null means no match.
     */
    public Node<K, V> findNode(K key) {
        Node<K, V> elem = head;
        while (elem != null) {
            if (elem.key.equals(key)) {
                break;
            }
            elem = elem.next;
        }
        return elem;
    }

    public ForwardIterator forwardIterator() {
        ForwardIterator iterator = new ForwardIterator();
        iterators.put(iterator, false);
        return iterator;
    }

    public Iterator<Entry<K, V>> descendingIterator() {
        DescendingIterator<K, V> iterator = new DescendingIterator<>(tail, head);
        iterators.put(iterator, false);
        return iterator;
    }

    public Entry<K, V> newest() {
        return tail;
    }

    @SuppressWarnings("unchecked")
    @Override 
    public boolean equals(Object thatObject) {

        // Check for self comparison
        if (thatObject == this) {
            return true;
        }

        if (!(thatObject instanceof LinkedEntryMap)) {
            return false;
        }

        LinkedEntryMap<K, V> that = (LinkedEntryMap<K, V>) thatObject;

        // Same size alone is not enough: entries are then compared pairwise in list order, so the
        // same pairs in a different order are unequal.
        if (this.size() != that.size()) {
            return false;
        }

        Iterator<Entry<K, V>> thisIterator = this.iterator();
        Iterator<Entry<K, V>> thatIterator = that.iterator();

        while (thisIterator.hasNext() && thatIterator.hasNext()) {

            Entry<K, V> thisObject = thisIterator.next();
            Object thatObject1 = thatIterator.next();

            // Entries differ
            if ((thisObject == null && thatObject1 != null) || (thisObject != null && !thisObject.equals(thatObject1))) {
                return false;
            }
        }

		if (thisIterator.hasNext() || thatIterator.hasNext()) {
			return false;
		}

		return true;
	}

    /**
     * Adds a key-value pair to this list
     */
    public Node<K, V> append(K key, V value) {

        Node<K, V> pair = new Node<>(key, value);

        count++;

        // An empty list has both ends null, so the first node becomes head and tail.
        if (tail == null) {
            head = pair;
            tail = pair;
        } else {
            tail.next = pair;
            pair.prev = tail;
            tail = pair;
        }

        return pair;
    }

    @Override 
    public int hashCode() {

        int hash = 0;

        for (Entry<K, V> pair : this) {
            // Summing entry hashes ignores order, which stays consistent with equals since lists
            // equal in order are also equal in sum.
            hash += pair.hashCode();
        }

        return hash;
    }

    public V getOrPut(K key, V value){
        Node<K, V> attached = findNode(key);
        // An existing value is returned and left unchanged; null signals that the pair was just
        // appended.
        if (attached != null) {
            return attached.value;
        }
        append(key, value);
        return null;
    }

    @Override 
    public Iterator<Entry<K, V>> iterator() {
        AscendingIterator<K,V> iterator = new AscendingIterator<>(head, tail);
        iterators.put(iterator, false);
        return iterator;
    }

    /**
     * Removes a key-value pair from the list.
     *
     * @param key The key of the pair to remove
     * @return The value of the removed pair, null if key was not found
     */
    public V removeKey(K key) {

        Node<K, V> node = findNode(key);

        if (node == null) {
            return null;
        } else {
            count--;
        }

        // Notifies all active iterators about this removal
        if (!iterators.isEmpty()) {
            // Every live iterator is told before any link changes; moving this block after the
            // unlinking would leave them reading nulled links.
            for (NodeListener<K, V> iterator : iterators.keySet()) {
                iterator.onRemove(node);
            }
        }

        // Removes reference to this node
        if (node.prev != null) {
            node.prev.next = node.next;
        } else {
            head = node.next;
        }

        if (node.next != null) {
            node.next.prev = node.prev;
        } else {
            tail = node.prev;
        }

        // Clearing the removed node's links keeps it from pointing back into the list.
        node.next = null;
        node.prev = null;

        return node.value;
    }

    public int size() {
        return count;
    }

    @Override 
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append("[");

        Iterator<Entry<K, V>> iterator = iterator();

        while (iterator.hasNext()) {

            builder.append(iterator.next().toString());

            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }

        builder.append("]");

        return builder.toString();
    }
}
