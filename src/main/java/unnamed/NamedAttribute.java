/*
 * Base for iCalendar properties: subclasses hold the value through getValue and setValue, while
 * this class keeps the name, the parameter list and the DateDefaults given at construction.
 * toString writes the content line, escaping the value only for text properties, and equals and
 * hashCode compare by name, parameters and value string.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A property of an iCalendar component: its name, its parameters and its value, written as one
 * content line NAME;PARAM=value:value.
 */
public abstract class NamedAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String name;
    public final DateDefaults factory;
    /**
     * Mutable and returned as is by getParameters, so callers add parameters through that list.
     */
    public final List<Parameter> parameters = new ArrayList<Parameter>();

    public NamedAttribute(String name, DateDefaults factory) {
        this.name = name;
        this.factory = factory;
    }

    public final String getName() {
        return name;
    }

    public final List<Parameter> getParameters() {
        return parameters;
    }

    /** The first parameter of that name, or null. */
    public final Parameter getParameter(String name) {
        // The name match ignores case, and the first match in list order wins.
        for (Parameter parameter : parameters) {
            if (parameter.getName().equalsIgnoreCase(name)) {
                return parameter;
            }
        }
        return null;
    }

    public abstract String getValue();

    public abstract void setValue(String value);

    public final boolean isText() {
        return this instanceof NameValueHolder || this instanceof StringValued;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NamedAttribute)) {
            return false;
        }
        NamedAttribute other = (NamedAttribute) o;
        // Values go through String.valueOf, so two null values count as equal.
        return name.equals(other.name) && parameters.equals(other.parameters)
                && String.valueOf(getValue()).equals(String.valueOf(other.getValue()));
    }

    @Override
    public int hashCode() {
        // Parameters are left out of the hash, which still agrees with equals.
        return name.hashCode() * 31 + String.valueOf(getValue()).hashCode();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(name);
        for (Parameter parameter : parameters) {
            b.append(';').append(parameter);
        }
        String value = getValue();
        b.append(':').append(isText() ? ValueFormatter.escapeText(value) : value);
        // Each content line ends with CRLF.
        return b.append("\r\n").toString();
    }
}
