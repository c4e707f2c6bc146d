/*
 * Holds a sorted set of ValueToken entries, built empty or parsed from a comma-separated string,
 * and passes every Set operation to a backing set. A read-only instance is backed by the shared
 * immutable empty set, so it stays empty; otherwise a TreeSet keeps the tokens ordered. setParent
 * hands a ParameterSink to each held token, then records it and clears the dirty flag. Equality
 * and hashing cover the tokens, the parent and the dirty flag together.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AddressSet implements Set, Serializable {
    private static final long serialVersionUID = -2317587285790834492L;
    public final boolean readOnly;
    public final Set backing;
    public ParameterSink parent;
    public boolean dirty;

    public AddressSet() {
        // A no-argument instance starts dirty and writable.
        this(true);
    }

    public AddressSet(final boolean dirty) {
        this(dirty, false);
    }

    public AddressSet(final boolean dirty, final boolean readOnly) {
        this.dirty = dirty;
        this.readOnly = readOnly;
        if (readOnly) {
            // Collections.EMPTY_SET throws UnsupportedOperationException on add, so a read-only
            // set always stays empty.
            backing = Collections.EMPTY_SET;
        } else {
            // A TreeSet needs mutually comparable tokens, and tokens that compare equal are kept
            // once.
            backing = new TreeSet();
        }
    }

    public AddressSet(final String input) {
        this();
        String rest = input;

        // StringTokenizer skips empty tokens, so "a,,b" yields two tokens and an empty string
        // yields none.
        final StringTokenizer tokenizer = new StringTokenizer(rest, ",");

        while (tokenizer.hasMoreTokens()) {
            add(new ValueToken(tokenizer.nextToken()));
        }
    }

    @Override
    public final boolean add(final Object object) {
        if (object instanceof ValueToken) {
            return backing.add(object);
        }
        // Rejecting other types keeps every element a ValueToken for the cast in setParent.
        throw new IllegalArgumentException("Argument not a " + ValueToken.class.getName());

    }

    @Override
    public final boolean addAll(final Collection collection) {
        for (Object object : collection) {
            add(object);
        }
        // Returns true even when nothing changed; a non-ValueToken element throws midway and
        // leaves the earlier elements added.
        return true;
    }

    public final void setParent(ParameterSink parent) {
        Iterator iterator = this.iterator();
        while (iterator.hasNext()) {
            ValueToken child = (ValueToken) iterator.next();
            // Every token is updated before the parent field is replaced.
            child.updateSegments(parent);
        }
        this.parent = parent;
        this.dirty = false;
    }

    @Override

    public final void clear() {
        backing.clear();
    }

    @Override

    public final boolean contains(final Object object) {
        return backing.contains(object);
    }

    @Override
    public final boolean containsAll(final Collection collection) {
        return backing.containsAll(collection);
    }

    @Override
    public final boolean equals(final Object object) {
        // isAssignableFrom accepts instances of this runtime class or of its subclasses.
        if (object == null || !getClass().isAssignableFrom(object.getClass())) {
            return false;
        }

        AddressSet rhs = (AddressSet) object;

        // Parent and dirty count as well as the tokens, so two sets with equal tokens but
        // different dirty flags are unequal.
        EqualsBuilder equalsBuilder = new EqualsBuilder()
                .append(this.backing, rhs.backing)
                .append(this.parent, rhs.parent);

        return equalsBuilder.append(this.dirty, rhs.dirty).isEquals();
    }

    @Override
    public final int hashCode() {
        // Uses the same three fields as equals, so changing parent or dirty also changes the hash.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder()
                .append(this.backing)
                .append(this.parent)
                .append(this.dirty);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public final boolean isEmpty() {
        return backing.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return backing.iterator();
    }

    @Override
    public final boolean remove(final Object object) {
        return backing.remove(object);
    }

    @Override
    public final boolean removeAll(final Collection collection) {
        return backing.removeAll(collection);
    }

    @Override

    public final boolean retainAll(final Collection collection) {
        return backing.retainAll(collection);
    }

    @Override
    public final int size() {
        return backing.size();
    }

    @Override

    public final Object[] toArray() {
        return backing.toArray();
    }

    @Override
    public final Object[] toArray(final Object[] array) {
        return backing.toArray(array);
    }

    @Override

    public final String toString() {

        // Joins the tokens with commas, the separator the String constructor splits on; an empty
        // set gives an empty string.
        StringBuffer sb = new StringBuffer();
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next().toString());
            if (iterator.hasNext()) {
                sb.append(',');
            }
        }

        return sb.toString();
    }

    public final boolean isReadOnly() {
        return readOnly;
    }
}
