package unnamed;

/**
 * The current time and the chronology to use when none is given.
 */
public final class ProtoCodec {

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    /** The chronology, or ISO in the default zone for null. */
    public static Chronology2 normalizeChronology(Chronology2 chronology) {
        return chronology != null ? chronology : ChronologyProvider.getDefaultChronology();
    }

    public static Chronology2 forChronology(Chronology2 chronology) {
        return normalizeChronology(chronology);
    }
}
