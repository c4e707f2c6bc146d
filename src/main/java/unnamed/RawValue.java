/*
 * Holds a byte array as an attribute value: the constructor and getValue copy it, while getBytes
 * hands out the stored array itself. Values order null first, then by byte comparison, and equals
 * and hashCode follow the byte contents. The externalized form is an int length, -1 for null,
 * followed by the bytes.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;

/**
 * A binary attribute value, such as a DER certificate.
 */
public class RawValue extends AbstractValue<byte[]>
{
    private static final long serialVersionUID = 2L;

    public RawValue()
    {
    }

    public RawValue( byte[] bytes )
    {
        // Keeps its own copy, so later changes to the caller's array do not reach the value;
        // transientValue refers to the same copy.
        value = bytes == null ? null : bytes.clone();
        transientValue = value;
    }

    /**
     * @return a copy of the bytes
     */
    @Override
    public byte[] getValue()
    {
        return value == null ? null : value.clone();
    }

    @Override
    public byte[] getCanonicalValue()
    {
        return getValue();
    }

    /**
     * @return the stored bytes themselves
     */
    @Override
    public byte[] getBytes()
    {
        return value;
    }

    @Override
    public String getString()
    {
        return ByteUtils2.utf8ToString( value );
    }

    /**
     * A binary value is not a string, so it is never valid as one.
     */
    @Override
    public boolean isValid()
    {
        return false;
    }

    @Override
    public int compareTo( ValueHolder2<byte[]> that )
    {
        if ( isNull() )
        {
            // Two null values compare equal, and a null value sorts before any non-null one.
            return ( that == null || that.isNull() ) ? 0 : -1;
        }

        if ( that == null || that.isNull() )
        {
            return 1;
        }

        // Arrays.compare orders by the first differing byte, taken as signed, and a prefix sorts
        // first: {1} comes before {1,0}, and (byte) 0x80 (-128) before 0x01.
        return Arrays.compare( value, that.getBytes() );
    }

    @Override
    public boolean equals( Object o )
    {
        return ( o instanceof RawValue ) && Arrays.equals( value, ( ( RawValue ) o ).value );
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode( value );
    }

    @Override
    public RawValue clone()
    {
        return ( RawValue ) super.clone();
    }

    @Override
    public void readExternal( ObjectInput in ) throws IOException
    {
        int length = in.readInt();

        // A negative length, written for a null value, leaves value untouched, which is null in a
        // freshly made instance.
        if ( length >= 0 )
        {
            value = new byte[length];
            in.readFully( value );
        }

        transientValue = value;
    }

    @Override
    public void writeExternal( ObjectOutput out ) throws IOException
    {
        // The -1 marker lets readExternal tell a null value apart from an empty array.
        out.writeInt( value == null ? -1 : value.length );

        if ( value != null )
        {
            out.write( value );
        }

        out.flush();
    }

    @Override
    public String toString()
    {
        return ByteUtils2.dumpBytes( value );
    }
}
