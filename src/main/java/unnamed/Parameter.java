package unnamed;

import java.io.Serializable;

/**
 * A parameter of an iCalendar property: NAME=value. Two parameters are equal when name and
 * value are.
 */
public abstract class Parameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String name;
    public final ParameterFactory factory;

    public Parameter(String name, ParameterFactory factory) {
        this.name = name;
        this.factory = factory;
    }

    public final String getName() {
        return name;
    }

    public abstract String getValue();

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Parameter)) {
            return false;
        }
        Parameter other = (Parameter) o;
        return name.equalsIgnoreCase(other.getName()) && String.valueOf(getValue()).equals(String.valueOf(other.getValue()));
    }

    @Override
    public int hashCode() {
        return name.toUpperCase().hashCode() * 31 + String.valueOf(getValue()).hashCode();
    }

    /**
     * NAME=value, the value quoted when it holds a character that would end it (: ; ,).
     */
    @Override
    public String toString() {
        String value = getValue();
        if (value != null && (value.indexOf(':') >= 0 || value.indexOf(';') >= 0 || value.indexOf(',') >= 0)) {
            value = '"' + value + '"';
        }
        return name + '=' + value;
    }
}
