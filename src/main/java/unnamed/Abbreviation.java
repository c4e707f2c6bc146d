/*
 * Models an ABBREV parameter: the constructor runs the value through ValueFormatter.format once,
 * and getValue returns that stored result.
 */
package unnamed;

/**
 * This class models the property parameter 'ABBREV'.
 */
public class Abbreviation extends Parameter {

    private static final long serialVersionUID = -8650841407406422738L;
    public String value;

    public Abbreviation(String value) {
        super("ABBREV", ParameterFactory.getFactory());
        this.value = ValueFormatter.format(value);
    }

    @Override
    public final String getValue() {
        return value;
    }
}
