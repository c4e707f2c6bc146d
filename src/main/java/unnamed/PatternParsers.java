package unnamed;

/**
 * The period text formats.
 */
public final class PatternParsers {

    public static final PatternParser DEFAULT = new PatternParser(PeriodType.standardPeriodType());

    /** ISO 8601 periods: PnYnMnWnDTnHnMn.nS. */
    public static PatternParser defaultParser() {
        return DEFAULT;
    }
}
