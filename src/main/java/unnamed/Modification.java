/*
 * Holds one modification, a ModificationType paired with a Dataset attribute, in public fields
 * that the getters return directly. equals accepts any ModificationRecord with the same type and
 * an equal attribute, and clone copies the attribute along with the record. writeExternal and
 * readExternal share one wire order: the type's int value, then a presence flag, then the
 * attribute's own external form.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Default implementation of a {@link ModificationRecord}.
 */

public class Modification implements ModificationRecord {
    public static final Logger4 LOGGER = LoggerFactory2.getLogger( ModificationRecord.class );

    /** The ModificationType */
    public ModificationType type;

    public Dataset attribute;

    /** Default constructor */
    public Modification() {
    }

    /**
     * Creates a new instance of Modification.
     *
     * @param type the modification type
     * @param attr the attribute to modify
     */
    public Modification( ModificationType type, Dataset attr ) {
        this.type = type;
        attribute = attr;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ModificationType getType() {
        return type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dataset getAttribute() {
        return attribute;
    }

    @Override
    public Modification clone() {
        try {
            // super.clone copies field references, so the attribute is cloned separately to keep
            // the copy from sharing it with this record.
            Modification copy = ( Modification ) super.clone();
            copy.attribute = this.attribute.clone();

            return copy;
        } catch ( CloneNotSupportedException cnse ) {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }

        if ( !( o instanceof ModificationRecord ) ) {
            return false;
        }

        ModificationRecord modification = ( ModificationRecord ) o;

        // compare the type
        if ( type != modification.getType() ) {
            return false;
        }

        // A null attribute equals only another null attribute; otherwise the Dataset's own equals
        // decides.
        if ( attribute == null ) {
            return modification.getAttribute() == null;
        } else {
            return attribute.equals( modification.getAttribute() );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result = 37;

        // With type value t and attribute hash h, result becomes 37 + 17*37 + t = 666 + t, and the
        // next step gives 18*(666 + t) + h.
        result += 17 * result + type.getValue();

        result += 17 * result + attribute.hashCode();

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeExternal( ObjectOutput out ) throws IOException {
        // Store the operation
        out.writeInt( type.getValue() );

        // Store the attribute
        if ( attribute != null ) {
            // The presence flag tells readExternal whether an attribute follows.
            out.writeBoolean( true );
            attribute.writeExternal( out );
        } else {
            out.writeBoolean( false );
        }

        out.flush();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
        type = ModificationType.fromValue( in.readInt() );

        if ( in.readBoolean() ) {
            // When the flag read above is false, attribute keeps its current value.
            attribute = new ModificationAttribute();
            attribute.readExternal( in );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "Modification: " + type + "\n, attribute : " + attribute;
    }
}
