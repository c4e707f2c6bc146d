package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A list of <code>Property</code>'s sharing a <code>Value</code> type and,
 * where applicable, a TZ.
 */
public class PropertyList2 implements List, Serializable {

    /**
     * Keep this value fixed so lists serialized earlier can still be read after class changes.
     */
    private static final long serialVersionUID = -3700862452550012357L;

    /**
     * The list of Property to include
     */
    public final List items;

    public final ValueTypes valueType;

    public ParameterSink timeZone;

    public boolean quoted;

    /**
     * Default constructor
     */
    public PropertyList2() {
        this(false);
    }

    /**
     * An inert list is backed by Collections.EMPTY_LIST, which rejects adds and other structural
     * changes with UnsupportedOperationException.
     */
    public PropertyList2(boolean inert) {
        valueType = ValueTypes.DEFAULT;
        if (inert) {
            items = Collections.EMPTY_LIST;
        } else {
            items = new ArrayList();
        }
    }

    /**
     * Creates an empty <code>PropertyList</code> which is restricted to a given
     * Property <code>Value</code> type.
     *
     * @param valueType
     *            Property <code>Value</code> type restriction.
     */
    public PropertyList2(ValueTypes valueType) {
        this( valueType, null);
    }

    /**
     * Creates an empty <code>PropertyList</code> which is restricted to a given
     * Property <code>Value</code> type and TZ identifier.
     *
     * @param valueType
     *            Property <code>Value</code> type restriction.
     * @param timeZone
     *            TimeZone of the Property date/time <code>Value</code>.
     */
    public PropertyList2(ValueTypes valueType, ParameterSink timeZone) {
        // A null type falls back to DEFAULT, so valueType is never null.
        if (valueType == null) {
            this.valueType = ValueTypes.DEFAULT;
        } else {
            this.valueType = valueType;
        }
        this.timeZone = timeZone;
        items = new ArrayList();
    }

    /**
     * Creates an empty <code>PropertyList</code> which is restricted to a given
     * Property <code>Value</code> type and TZ, and contains the <code>
     * Property</code>'s found in the given comma separated <code>String</code>.
     *
     * @param property
     *            List of <code>Property</code>'s to populate the new <code>
     *            PropertyList</code>.
     * @param valueType
     *            Property <code>Value</code> type restriction.
     * @param timeZone
     *            TimeZone of the date related Property's.
     */
    public PropertyList2(String property, ValueTypes valueType, ParameterSink timeZone)  {
        this(valueType, timeZone);
        // Splits on commas only; StringTokenizer skips empty tokens and keeps whitespace. "a,,b"
        // gives two entries.
        StringTokenizer tokenList = new StringTokenizer(property, ",");
        while (tokenList.hasMoreTokens()) {
            String propertyString = tokenList.nextToken();
            // TEXT yields plain Property entries; any other type gets ParameterizedProperty with
            // the given TZ.
            if (ValueTypes.TEXT.equals(this.valueType)) {
                this.add(new Property(propertyString));
            } else {
                this.add(new ParameterizedProperty(propertyString, timeZone));
            }
        }
    }

    /**
     * Adds a <code>Property</code> to this <code>PropertyList</code>. The
     * <code>Property</code> TZ is updated to be the same as the <code>
     * PropertyList</code> TZ identifier.
     *
     * @param property
     *            The <code>Property</code> to add.
     * @return Always true if a valid <code>property</code> is specified.
     */

    public final boolean addProperty(Property property) {

        // When the list is quoted, the property only gets the quoted flag and keeps its own TZ.
        // Otherwise it takes the list's TZ, which may be null.
        if (property instanceof ParameterizedProperty) {
            if (isQuoted()) {
                ((ParameterizedProperty) property).setQuoted(true);
            } else {
                ((ParameterizedProperty) property).setTimeZone(getTimeZone());
            }
        } else {
            // In a non-TEXT list a plain Property is wrapped so it can carry the TZ; the wrapper
            // is added, not the original.
            if (!ValueTypes.TEXT.equals(getValueType())) {
                final ParameterizedProperty tzProperty = new ParameterizedProperty(property);
                tzProperty.setTimeZone(getTimeZone());
                return add(tzProperty);
            }
        }
        return add(property);
    }

    /**
     * @see List#add(java.lang.Object)
     */
    public final boolean add(Object property) {
        // The type check exists only in this overload. add(int, Object), addAll and set pass
        // elements straight to items.
        if (property instanceof Property) {
            return items.add(property);
        } else {
            throw new IllegalArgumentException("Argument not a " + Property.class.getName());
        }
    }

    /**
     * @see List#add(int, Object)
     */
    public final void add(int index, Object o) {
        items.add(index, o);
    }

    /**
     * @see List#addAll(java.util.Collection)
     */
    public final boolean addAll(Collection property) {
        return items.addAll(property);
    }

    /**
     * @see List#addAll(int, java.util.Collection)
     */
    public final boolean addAll(int index, Collection property) {
        return items.addAll(index, property);
    }

    /**
     * @see List#set(int, Object)
     */
    public final Object set(int index, Object o) {
        return items.set(index, o);
    }

    /**
     * @return Returns the TimeZone TZID parameter value, which may be null.
     */
    public final ParameterSink getTimeZone() {
        return timeZone;
    }

    /**
     * @see List#clear()
     */
    public final void clear() {
        items.clear();
    }

    /**
     * @see List#contains(java.lang.Object)
     */
    public final boolean contains(Object property) {
        return items.contains(property);
    }

    /**
     * @see List#containsAll(java.util.Collection)
     */
    public final boolean containsAll(Collection property) {
        return items.containsAll(property);
    }

    /**
     * @return Returns the ValueType.
     */
    public final ValueTypes getValueType() {
        return valueType;
    }

    /**
     * @return Returns the quoted flag.
     */
    public final boolean isQuoted() {
        return quoted;
    }

    /**
     * @see List#equals(java.lang.Object)
     */
    public final boolean equals(Object obj) {
        // Instances of this class or a subclass are equal when items, value type, TZ and quoted
        // flag all match.
        if (obj != null && getClass().isAssignableFrom(obj.getClass())) {

            final PropertyList2 that = (PropertyList2) obj;

            EqualsBuilder equalsBuilder = new EqualsBuilder().append(items, that.items).append(valueType, that.valueType);
            (equalsBuilder).append(timeZone, that.timeZone);

            return equalsBuilder.append(quoted, that.quoted).isEquals();
        }
        return false;
    }

    /**
     * @see List#get(int)
     */
    public final Object get(int index) {
        return items.get(index);
    }

    /**
     * @see List#hashCode()
     */
    public final int hashCode() {
        // Hashes the same four fields that equals compares, keeping the two consistent.
        HashCodeBuilder builder = new HashCodeBuilder().append(items)
                .append(valueType);
        return builder.append(timeZone).append(quoted).toHashCode();
    }

    /**
     * Assigns a new TimeZone TZID parameter value to this <code>
     * PropertyList</code> and all date related Property's found within.
     *
     * @param timeZone
     *            Value to assign to this <code>PropertyList</code> and all date
     *            related Property's found within.
     */
    public final void setTimeZone(ParameterSink timeZone) {
        if (!ValueTypes.TEXT.equals(valueType)) {
            // In a non-TEXT list every element must be a ParameterizedProperty, or this loop
            // throws ClassCastException. addProperty and the String constructor keep this true;
            // plain add does not.
            for (ParameterizedProperty property : (Iterable<ParameterizedProperty>) this) {
                property.setTimeZone(timeZone);
            }
        }
        this.timeZone = timeZone;
        // Setting a TZ clears quoted, and setQuoted clears the TZ, so these setters never leave
        // both set.
        this.quoted = false;

    }

      /**
     * @see List#indexOf(java.lang.Object)
     */
    public final int indexOf(Object o) {
        return items.indexOf(o);
    }

    /**
     * @see List#isEmpty()
     */
    public final boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     *
     * @see java.lang.Iterable#iterator()
     */
    public final Iterator iterator() {
        return items.iterator();
    }

    /**
     * Sets the quoted flag on this list and all its Property's and clears the TZ.
     *
     * @param quoted
     *            The quoted to set.
     */

    public final void setQuoted(boolean quoted) {
        if (!ValueTypes.TEXT.equals(valueType)) {
            for (ParameterizedProperty property : (Iterable<ParameterizedProperty>) this) {
                property.setQuoted(quoted);
            }
        }
        // The TZ is cleared whichever value quoted takes.
        this.timeZone = null;
        this.quoted = quoted;
    }

    /**
     * @see List#lastIndexOf(Object)
     */
    public final int lastIndexOf(Object o) {
        return items.lastIndexOf(o);
    }

    /**
     * @see List#listIterator()
     */
    public final ListIterator listIterator() {
        return items.listIterator();
    }

    /**
     * @see List#listIterator(int)
     */
    public final ListIterator listIterator(int index) {
        return items.listIterator(index);
    }

    /**
     * @see List#remove(int)
     */
    public final Object remove(int index) {
        return items.remove(index);
    }

    /**
     * @see List#remove(Object)
     */
    public final boolean remove(Object o) {
        return items.remove(o);
    }

    /**
     * @see List#removeAll(Collection)
     */
    public final boolean removeAll(Collection c) {
        return items.removeAll(c);
    }

    /**
     * @see List#retainAll(Collection)
     */
    public final boolean retainAll(Collection c) {
        return items.retainAll(c);
    }

    /**
     * @see List#size()
     */
    public final int size() {
        return items.size();
    }

    /**
     *
     * @see List#subList(int, int)
     */
    public final List subList(int fromIndex, int toIndex) {
        return items.subList(fromIndex, toIndex);
    }

    /**
     *
     * @see List#toArray()
     */
    public final Object[] toArray() {
        return items.toArray();
    }

    /**
     * @see List#toArray(Object[])
     */
    public final Object[] toArray(Object[] a) {
        return items.toArray(a);
    }

    /**
     * @return Returns a comma delimited <code>String</code> representing this
     *         <code>PropertyList</code>.
     */
    public final String toString() {
        // Entries are joined by commas with no trailing separator. Two entries printing as a and b
        // give "a,b", which the String constructor splits back.
        StringBuffer b = new StringBuffer();
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            b.append(iterator.next());
            if (iterator.hasNext()) {
                b.append(',');
            }
        }
        return b.toString();
    }
}
