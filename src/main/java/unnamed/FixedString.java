/*
 * Holds a string set at construction and returns it unchanged as the prepared value.
 */
package unnamed;

import java.io.Serializable;

public class FixedString implements PreparedString, Serializable {

    public final String value;

    public FixedString(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
