package unnamed;

/**
 * Base of the converters; a converter that does not say otherwise reads periods of the standard
 * type.
 */
public abstract class SerializerBase implements ChronologyProvider {

    public PeriodType getField(Object object) {
        return PeriodType.standardPeriodType();
    }

    @Override
    public String toString() {
        return "Converter[" + getSupportedType().getName() + "]";
    }
}
