/*
 * vCard TEL property that holds its value as a plain string. The constructor names it "TEL" and
 * passes the DateDefaults instance to the parent. getValue returns whatever setValue stored last,
 * or null before the first call.
 */
package unnamed;

public class VCardTelephone extends NamedAttribute implements StringValued {
    private static final long serialVersionUID = 3159826142152932485L;
    public String value;

    public VCardTelephone() {
        super("TEL", DateDefaults.getInstance());
    }

    @Override
    public final String getValue() {
        return this.value;
    }

    @Override
    public final void setValue( String v ) {
        value = v;
    }

}
