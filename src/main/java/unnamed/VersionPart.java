package unnamed;

import java.text.ParseException;

/**
 * The start or end of a period: a DATE-TIME, global (UTC) or in a zone.
 */
public class VersionPart extends ParameterizedProperty {

    private static final long serialVersionUID = 1L;

    /** Fails with a {@link ParseException} for text that is not a DATE-TIME. */
    public VersionPart(String value) {
        super(check(value), null);
    }

    public static String check(String value) {
        if (!value.matches("\\d{8}T\\d{6}Z?")) {
            throw VersionPart.<RuntimeException>sneakyThrow(new ParseException("Not a date-time [" + value + "]", 0));
        }
        return value;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public final boolean isGlobal() {
        return isUtc();
    }

    public final void setGlobal(boolean global) {
        setQuoted(global);
    }

    public final ParameterSink getSegments() {
        return timeZone;
    }

    public final void setSegments(ParameterSink zone) {
        setTimeZone(zone);
    }
}
