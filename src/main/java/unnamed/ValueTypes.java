/*
 * Models the VALUE parameter, with shared instances for DATE, DATE-TIME, PERIOD and TEXT. DEFAULT
 * is the same instance as DATE_TIME.
 */
package unnamed;

/**
 * The VALUE parameter: the type of a property's value.
 */
public class ValueTypes extends Parameter {

    private static final long serialVersionUID = 1L;

    public static final ValueTypes DATE = new ValueTypes("DATE");
    public static final ValueTypes DATE_TIME = new ValueTypes("DATE-TIME");
    public static final ValueTypes PERIOD = new ValueTypes("PERIOD");
    public static final ValueTypes TEXT = new ValueTypes("TEXT");
    public static final ValueTypes DEFAULT = DATE_TIME;

    public final String value;

    public ValueTypes(String value) {
        super("VALUE", ParameterFactory.getFactory());
        // Surrounding double quotes are removed, so "\"DATE\"" is stored as DATE.
        this.value = ValueFormatter.format(value);
    }

    @Override
    public final String getValue() {
        return value;
    }
}
