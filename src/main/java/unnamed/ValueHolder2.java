package unnamed;

import java.io.Externalizable;

/**
 * An attribute value, held either as a string or as bytes.
 */
public interface ValueHolder2<T> extends Cloneable, Externalizable, Comparable<ValueHolder2<T>>
{
    /** @return the value as it was given */
    T getValue();

    /** @return the value in the form it is compared in */
    T getCanonicalValue();

    /** @return the value as a string */
    String getString();

    /** @return the value as bytes */
    byte[] getBytes();

    boolean isNull();

    boolean isValid();

    ValueHolder2<T> clone();
}
