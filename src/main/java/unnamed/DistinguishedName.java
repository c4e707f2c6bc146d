/*
 * Flattens a Name into parallel type and value vectors, one pair per attribute entry, so the
 * entries of a multi-valued RDN sit side by side and RDN boundaries are not kept.
 */
package unnamed;

import java.util.Vector;

/**
 * A distinguished name as two parallel lists, the attribute types and their values as
 * strings, in encoding order.
 */
public class DistinguishedName {

    public static final ObjectIdentifier EMAIL_ADDRESS = new ObjectIdentifier("1.2.840.113549.1.9.1");

    public final Vector<ObjectIdentifier> oids = new Vector<>();
    public final Vector<String> values = new Vector<>();

    public DistinguishedName(Name name) {
        for (RelativeName rdn : name.getRDNs()) {
            for (NameEntry entry : rdn.getEntries()) {
                oids.addElement(entry.getType());
                String text = DnValueUtils.stringOf(entry.getValue().getPrimitive());
                // A value that is not a string falls back to valueToString, which renders it as
                // '#' followed by the hex of its DER encoding.
                values.addElement(text != null ? text : DnValueUtils.valueToString(entry.getValue()));
            }
        }
    }

    public Vector<ObjectIdentifier> getOids() {
        return new Vector<>(oids);
    }

    public Vector<String> getValues() {
        return new Vector<>(values);
    }
}
