package unnamed;

import java.util.Date;

/**
 * DTSTAMP: when the object was created, in UTC; a new one holds the current time.
 */
public class DateStampProperty extends PropertyBase {

    private static final long serialVersionUID = 1L;

    public DateStampProperty() {
        super("DTSTAMP", DateDefaults.getInstance());
        ParameterizedProperty now = new ParameterizedProperty(new Date());
        now.setQuoted(true);
        setDate(now);
    }
}
