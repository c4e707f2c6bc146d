/*
 * Splits a query string on '&' and each piece at its first '=', decodes the name and value with
 * UriCodec, and stores them in the DataMap. A repeated name turns the stored value into a list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Reads the name=value pairs of a query string into a {@link DataMap}. A name given more than once
 * keeps all its values, in order.
 */
public final class QueryStringParser {

    @SuppressWarnings("unchecked")
    public static void parse(final String query, final DataMap data) {
        int cur = 0;
        final int length = query.length();
        while (cur < length) {
            int amp = query.indexOf('&', cur);
            if (amp == -1) {
                amp = length;
            }
            // Searches the whole rest of the string, so an '=' found past the next '&' belongs to
            // a later pair; that is why it is checked against amp. For "a&b=1", the first piece
            // finds '=' at 3, past amp 1, so a gets "".
            final int equals = query.indexOf('=', cur);
            final String name;
            final String value;
            if (equals != -1 && equals < amp) {
                name = UriCodec.decode(query.substring(cur, equals));
                value = UriCodec.decode(query.substring(equals + 1, amp));
            } else {
                name = UriCodec.decode(query.substring(cur, amp));
                value = "";
            }
            // Pieces with an empty name, as from "&&" or "=x", are dropped.
            if (name.length() != 0) {
                final Object previous = data.get(name);
                if (previous == null) {
                    data.set(name, value);
                } else if (previous instanceof Collection) {
                    ((Collection<Object>) previous).add(value);
                } else {
                    // A second value turns the single value into a list of both. For
                    // "x=1&x=2&x=3", x becomes "1", then ["1","2"], then ["1","2","3"].
                    final ArrayList<Object> all = new ArrayList<Object>();
                    all.add(previous);
                    all.add(value);
                    data.set(name, all);
                }
            }
            // Steps past the '&'. At the end amp equals length, so cur moves beyond it and the
            // loop stops; a trailing '&' therefore adds no empty pair.
            cur = amp + 1;
        }
    }
}
