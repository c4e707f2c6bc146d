/*
 * Holds two fixed object values that are read back through the public fields or the getters. Being
 * Serializable, a Pair can be written out when both of its values are serializable too.
 */
package unnamed;

import java.io.Serializable;

/**
 * Two values held together.
 */
public class Pair implements Serializable {

    private static final long serialVersionUID = 1L;

    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final Object getFirst() {
        return first;
    }

    public final Object getSecond() {
        return second;
    }
}
