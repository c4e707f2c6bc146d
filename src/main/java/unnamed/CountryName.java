/*
 * Holds a single country-name string as a named attribute labelled "COUNTRY"; the value starts
 * null and getValue returns whatever setValue last stored.
 */
package unnamed;

public class CountryName extends NamedAttribute implements NameValueHolder {
    private static final long serialVersionUID = -8091183292558005452L;

    public String value;

    public CountryName() {
        super("COUNTRY", DateDefaults.getInstance());
    }

    @Override
    public final String getValue() {
        return this.value;
    }

    @Override
    public final void setValue(String value) {
        this.value = value;
    }
}
