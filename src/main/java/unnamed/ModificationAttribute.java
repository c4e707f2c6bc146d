/*
 * Holds one attribute description and its values in an insertion-ordered set, so a value equal to
 * one already held is dropped. The add methods report how many values were new, and toBytes and
 * getLabel read the first value added. Equality and hashing ignore the case of the description and
 * ignore the order of the values. writeExternal writes the description, the value count, then for
 * each value a binary flag and the value's own form. readExternal reads back in that same order
 * and uses the flag to pick RawValue or CachedStringValue. The meta field is neither written nor
 * read.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An attribute of an entry: its description (type and options, e.g. "userCertificate;binary")
 * and its values, each held once.
 */
public class ModificationAttribute implements Dataset
{
    private static final long serialVersionUID = 2L;

    public String upId;
    /**
     * A LinkedHashSet keeps values in the order they were added and refuses duplicates by the
     * values' equals, so "first value" below means the first one added.
     */
    public Set<ValueHolder2<?>> values = new LinkedHashSet<ValueHolder2<?>>();
    /**
     * clone passes this on by reference, and equals, hashCode and externalization leave it out.
     */
    public ValueVisitor meta;

    /**
     * For reading back with readExternal.
     */
    public ModificationAttribute()
    {
    }

    public ModificationAttribute( String upId )
    {
        this.upId = upId;
    }

    /**
     * @param upId the UTF-8 bytes of the attribute description
     */
    public ModificationAttribute( byte[] upId )
    {
        this( ByteUtils2.utf8ToString( upId ) );
    }

    @Override
    public String getId()
    {
        return upId;
    }

    @Override
    public ModificationAttribute clone()
    {
        ModificationAttribute copy = new ModificationAttribute( upId );
        // The copy shares the same meta object, while each value is cloned into the copy's own
        // set.
        copy.meta = meta;

        for ( ValueHolder2<?> value : values )
        {
            copy.values.add( value.clone() );
        }

        return copy;
    }

    @Override
    public boolean containsAll( ValueHolder2<?>... wanted )
    {
        // An empty argument list finds nothing missing and returns true.
        for ( ValueHolder2<?> value : wanted )
        {
            if ( !values.contains( value ) )
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Adds the values.
     *
     * @return how many were not held yet
     */
    @Override
    public int countAll( ValueHolder2<?>... added )
    {
        int count = 0;

        for ( ValueHolder2<?> value : added )
        {
            // Set.add returns false for a value already held. If the set holds a, countAll(a, b,
            // b) adds only b and returns 1.
            if ( values.add( value ) )
            {
                count++;
            }
        }

        return count;
    }

    /**
     * Adds string values.
     *
     * @return how many were not held yet
     */
    @Override
    public int countLabels( String... labels )
    {
        int count = 0;

        for ( String label : labels )
        {
            // Each label is wrapped as a string value and goes through countAll, so duplicates are
            // counted as countAll counts them.
            count += countAll( new CachedStringValue( label ) );
        }

        return count;
    }

    /**
     * Adds binary values.
     *
     * @return how many were not held yet
     */
    @Override
    public int countBytes( byte[]... ids )
    {
        int count = 0;

        for ( byte[] bytes : ids )
        {
            // Each byte array is wrapped as a binary value before the duplicate check in countAll.
            count += countAll( new RawValue( bytes ) );
        }

        return count;
    }

    @Override
    public boolean isEmpty()
    {
        return values.isEmpty();
    }

    @Override
    public int size()
    {
        return values.size();
    }

    @Override
    public Iterator<ValueHolder2<?>> iterator()
    {
        return values.iterator();
    }

    /**
     * @return the first value's bytes
     * @throws InvalidResultCodeException if the attribute has no value or its first value is not binary
     */
    @Override
    public byte[] toBytes() throws InvalidResultCodeException
    {
        ValueHolder2<?> first = values.isEmpty() ? null : values.iterator().next();

        // instanceof is false for null, so an empty attribute throws here too.
        if ( !( first instanceof RawValue ) )
        {
            throw new InvalidResultCodeException( ResultCode.INVALID_ATTRIBUTE_SYNTAX, "The first value of " + upId + " is not binary" );
        }

        return first.getBytes();
    }

    /**
     * @return the first value as a string, null when there is none
     */
    @Override
    public String getLabel()
    {
        // Converts the first value as it stands, binary or not, through its getString.
        return values.isEmpty() ? null : values.iterator().next().getString();
    }

    @Override
    public ValueVisitor getMeta()
    {
        return meta;
    }

    @Override
    public void setMeta( ValueVisitor meta )
    {
        this.meta = meta;
    }

    @Override
    public String toString( String tabs )
    {
        StringBuilder sb = new StringBuilder();

        for ( ValueHolder2<?> value : values )
        {
            // Writes one line per value. With tabs "  ", id "cn" and values a and b, the result is
            // "  cn: a\n  cn: b\n"; with no values it is "".
            sb.append( tabs ).append( upId ).append( ": " ).append( value ).append( '\n' );
        }

        return sb.toString();
    }

    @Override
    public String toString()
    {
        return toString( "" );
    }

    /**
     * Attribute descriptions compare without regard to case.
     */
    @Override
    public boolean equals( Object o )
    {
        if ( !( o instanceof ModificationAttribute ) )
        {
            return false;
        }

        ModificationAttribute other = ( ModificationAttribute ) o;

        // Set.equals compares contents without regard to order, so {a, b} equals {b, a}.
        return ( upId == null ? other.upId == null : upId.equalsIgnoreCase( other.upId ) ) && values.equals( other.values );
    }

    @Override
    public int hashCode()
    {
        // Lowercases with Locale.ROOT, so ids that differ only in case, such as CN and cn, hash
        // alike, as the case-blind equals needs.
        return ( upId == null ? 0 : upId.toLowerCase( java.util.Locale.ROOT ).hashCode() ) * 17 + values.hashCode();
    }

    @Override
    public void writeExternal( ObjectOutput out ) throws IOException
    {
        // A null id is written as an empty string, so it reads back as "" and not as null.
        out.writeUTF( upId == null ? "" : upId );
        out.writeInt( values.size() );

        for ( ValueHolder2<?> value : values )
        {
            // The flag comes before each value so that readExternal knows which class to build;
            // the two methods must keep the same order.
            out.writeBoolean( value instanceof RawValue );
            value.writeExternal( out );
        }

        out.flush();
    }

    @Override
    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
    {
        upId = in.readUTF();
        int count = in.readInt();

        for ( int i = 0; i < count; i++ )
        {
            // A false flag builds a string value with a null ValueVisitor; meta is not restored.
            ValueHolder2<?> value = in.readBoolean() ? new RawValue() : new CachedStringValue( ( ValueVisitor ) null );
            value.readExternal( in );
            // Values are added to whatever the set already holds, so read into an instance from
            // the no-argument constructor.
            values.add( value );
        }
    }
}
