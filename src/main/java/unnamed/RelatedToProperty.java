/*
 * A RELATED-TO named attribute whose value is kept as a plain string in relatedTo, read and
 * written through getValue and setValue.
 */
package unnamed;

public class RelatedToProperty extends NamedAttribute implements NameValueHolder {

    private static final long serialVersionUID = -109375299147319752L;
    public String relatedTo;

    public RelatedToProperty() {
        super("RELATED-TO", DateDefaults.getInstance());
    }

    @Override
    public final String getValue() {
        return this.relatedTo;
    }

    @Override
    public final void setValue(final String v) {
        this.relatedTo = v;
    }

}
