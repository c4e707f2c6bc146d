/*
 * Singleton serializer entry that reports java.util.Calendar as the type it supports; all other
 * behaviour comes from SerializerBase.
 */
package unnamed;

import java.util.Calendar;

public final class CalendarHandler extends SerializerBase implements ChronologyProvider {
    public static final CalendarHandler INSTANCE = new CalendarHandler();

    @Override
    public Class<?> getSupportedType() {
        return Calendar.class;
    }
}
