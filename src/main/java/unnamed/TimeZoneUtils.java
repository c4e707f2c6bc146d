package unnamed;

import java.util.TimeZone;

/**
 * Helpers for dealing with {@link TimeZone} objects.
 */
public final class TimeZoneUtils {

    /**
     * Returns {@link TimeZone#getDefault()} if the specified zone is {@code null}, otherwise the
     * specified zone.
     */
    public static TimeZone orDefault(final TimeZone timeZone) {
        return timeZone == null ? TimeZone.getDefault() : timeZone;
    }
}
