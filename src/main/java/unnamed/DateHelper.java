package unnamed;

import java.util.Date;

/**
 * Turns an instant into the value type a property asks for.
 */
public final class DateHelper {

    /** A DATE value for VALUE=DATE, else a DATE-TIME value. */
    public static Property toType(Date date, ValueTypes type) {
        if (ValueTypes.DATE.equals(type)) {
            return new Property(date);
        }
        return new ParameterizedProperty(date);
    }
}
