/*
 * Models the RANGE parameter and stores the normalized value; unless the
 * ical4j.compatibility.notes flag is enabled, any normalized value other than exactly THISANDPRIOR
 * or THISANDFUTURE makes the constructor throw an IllegalArgumentException that names the value.
 */
package unnamed;

public class RangeParameter extends Parameter {
	
	private static final long serialVersionUID = -3057531444558393776L;

	public RangeParameter(String value) {
		super("RANGE", ParameterFactory.getFactory());
		this.value = ValueFormatter.normalize(value);

        if (!CompatibilityFlags.isEnabled("ical4j.compatibility.notes") && !"THISANDPRIOR"
				.equals(this.value) && !"THISANDFUTURE"
				.equals(this.value)) {
			throw new IllegalArgumentException("Invalid value [" +
					this.value + "]");
		}
	}

	public String value;
	
	@Override
	public final String getValue() {
		return value;
	}

	public static final RangeParameter THISANDPRIOR = new RangeParameter(
			"THISANDPRIOR");

	public static final RangeParameter THISANDFUTURE = new RangeParameter(
			"THISANDFUTURE");
}
