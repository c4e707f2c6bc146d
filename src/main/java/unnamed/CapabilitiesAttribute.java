/*
 * An attribute whose value is a SET holding a single SEQUENCE of every capability gathered in the
 * given CapabilityVector.
 */
package unnamed;

/**
 * The smimeCapabilities signed attribute (1.2.840.113549.1.9.15).
 */
public class CapabilitiesAttribute extends Attribute {

    public static final ObjectIdentifier SMIME_CAPABILITIES = new ObjectIdentifier("1.2.840.113549.1.9.15");

    public CapabilitiesAttribute(CapabilityVector capabilities) {
        super(SMIME_CAPABILITIES, new DerSet(new DerSequence(capabilities.toVector())));
    }
}
