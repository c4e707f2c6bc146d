/*
 * A named attribute "EXTENDED-ADDRESS" whose value is a plain string field, stored and returned as
 * given without parsing or validation.
 */
package unnamed;

public class ExtendedAddressProperty extends NamedAttribute implements NameValueHolder {
	private static final long serialVersionUID = 6506776332370144983L;
	public String value;
	public ExtendedAddressProperty() {
		super("EXTENDED-ADDRESS", DateDefaults.getInstance());
	}
	@Override
	public final String getValue() {
		return value;
	}
	@Override
	public final void setValue(String value) {
		this.value = value;
	}
}
