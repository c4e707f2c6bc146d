/*
 * Joins the string forms of an iterator's elements into an Appendable, with a separator between
 * neighbours.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;

/**
 * Joins the string forms of parts with a separator between each two.
 */
public final class Joiner {

    public final String separator;

    public Joiner(String separator) {
        this.separator = separator;
    }

    public static Joiner on(String separator) {
        return new Joiner(separator);
    }

    public <A extends Appendable> A appendTo(A appendable, Iterator parts) throws IOException {
        while (parts.hasNext()) {
            // String.valueOf writes a null element as "null". The separator goes in only before
            // another element, so parts a, b, c with ", " give "a, b, c", and an empty iterator
            // appends nothing.
            appendable.append(String.valueOf(parts.next()));
            if (parts.hasNext()) {
                appendable.append(separator);
            }
        }
        return appendable;
    }
}
