/*
 * Holds one control as its OID, criticality flag and raw value bytes, through getters and setters
 * over public fields that subclasses also reach directly. Equality and hashing use only the OID
 * and the criticality, so two controls that differ only in their value bytes compare equal.
 */
package unnamed;

/**
 * A control named by its OID, with its criticality and, for a control the codec has no type for,
 * its value kept as the bytes that were received.
 */
public class BasicControl implements ControlConfig
{
    public final String oid;
    public boolean critical;
    public byte[] value;

    public BasicControl( String oid )
    {
        this( oid, false );
    }

    public BasicControl( String oid, boolean critical )
    {
        this.oid = oid;
        this.critical = critical;
    }

    public String getOid()
    {
        return oid;
    }

    @Override
    public String getText()
    {
        return oid;
    }

    @Override
    public boolean isCritical()
    {
        return critical;
    }

    @Override
    public void setCritical( boolean critical )
    {
        this.critical = critical;
    }

    @Override
    public byte[] getValue()
    {
        return value;
    }

    @Override
    public void setValue( byte[] value )
    {
        this.value = value;
    }

    @Override
    public boolean equals( Object o )
    {
        // Any CriticalMessage can be equal, not only a BasicControl; the OID is matched against
        // the other object's getText().
        if ( !( o instanceof CriticalMessage ) )
        {
            return false;
        }

        CriticalMessage other = ( CriticalMessage ) o;

        return oid.equals( other.getText() ) && ( critical == other.isCritical() );
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals and leaves out value, so BasicControls that are equal
        // to each other hash alike.
        return oid.hashCode() * 17 + ( critical ? 1 : 0 );
    }

    @Override
    public String toString()
    {
        return "    Control\n        Type OID    : '" + oid + "'\n        Criticality : '" + critical + "'\n";
    }
}
