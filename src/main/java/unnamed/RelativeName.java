/*
 * Wraps an ASN.1 SET of name entries as a relative distinguished name, built from an existing set
 * or from an entry array, and converts elements to NameEntry on each read.
 */
package unnamed;

/**
 * RelativeDistinguishedName: a SET of one or more type-and-value entries.
 */
public class RelativeName extends Asn1Encodable {

    public ASN1Set values;

    public RelativeName(ASN1Set values) {
        this.values = values;
    }

    public RelativeName(NameEntry[] entries) {
        this.values = new DerSet(entries);
    }

    public static RelativeName getInstance(Object obj) {
        // Null and existing instances are returned as they are; anything else goes through
        // ASN1Set.getInstance.
        if (obj == null || obj instanceof RelativeName) {
            return (RelativeName) obj;
        }
        return new RelativeName(ASN1Set.getInstance(obj));
    }

    public boolean isMultiValued() {
        return values.size() > 1;
    }

    public NameEntry getFirstEntry() {
        // An empty set gives null instead of an exception.
        return values.size() == 0 ? null : NameEntry.getInstance(values.getObjectAt(0));
    }

    public NameEntry[] getEntries() {
        NameEntry[] entries = new NameEntry[values.size()];
        for (int i = 0; i != entries.length; i++) {
            entries[i] = NameEntry.getInstance(values.getObjectAt(i));
        }
        return entries;
    }

    @Override
    public Asn1Object getPrimitive() {
        return values;
    }
}
