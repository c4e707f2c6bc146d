package unnamed;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A String value that also keeps its UTF-8 encoded bytes.
 */
public class CachedStringValue extends AbstractValue<String>
{
    private static final long serialVersionUID = 2L;

    /** The serialized bytes for the value in its UTF-8 representation. */
    public byte[] utf8Bytes;


    /**
     * A dummy constructor.
     *
     * Does nothing.  Used to create an instance prior to invoking {@link #readExternal(java.io.ObjectInput)}.
     */
    public CachedStringValue( ValueVisitor visitor )
    {
    }


    /**
     * Builds an instance from a stream in the writeExternal layout. The visitor is not used.
     */
    public static CachedStringValue readFrom(ValueVisitor visitor, ObjectInput in)
        throws IOException
    {
        CachedStringValue ptv = new CachedStringValue( visitor );
        ptv.readExternal(in);
        return ptv;
    }


    /**
     * A constructor that stores a String and its UTF-8 serialized bytes
     *
     * @param str The String value to store
     */
    public CachedStringValue( String str )
    {
        value = str;
        transientValue = str;
        utf8Bytes = ByteUtils2.toUtf8Bytes( value );
    }


    /**
     * A constructor that stores a String, its cached value and the UTF-8 serialized bytes of the cached value
     *
     * @param str The String value to store
     */
    public CachedStringValue( String str, String cachedValue )
    {
        value = str;
        transientValue = cachedValue;
        // Bytes encode cachedValue, not str, unlike the one-argument constructor.
        utf8Bytes = ByteUtils2.toUtf8Bytes( transientValue );
    }


    /** @return true, if the value is valid */
    @Override
    public boolean isValid()
    {
        // String values are always valid
        return true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object that )
    {
        if ( this == that )
        {
            return true;
        }

        // Careful : if a sub-class exist, it won't trigger
        if ( ! ( that instanceof CachedStringValue ) )
        {
            return false;
        }

        CachedStringValue other = (CachedStringValue)that;

        // Two null values are equal, and a null never equals a non-null.
        if ( isNull() )
        {
            return other.isNull();
        }

        return getCurrentValue().equals( other.getCurrentValue() );
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo( ValueHolder2<String> that )
    {
        // Nulls sort first. Null against null or a missing holder gives 0, null against non-null
        // gives -1, and non-null against null gives 1.
        if ( isNull() )
        {
            if ( ( that == null ) || that.isNull() )
            {
                return 0;
            }
            else
            {
                return -1;
            }
        }
        else if ( ( that == null ) || that.isNull() )
        {
            // This value is bigger than a null value.
            return 1;
        }

        // Only CachedStringValue instances compare. Any other holder is logged and throws
        // ValueComparisonException.
        if ( !( that instanceof CachedStringValue ) )
        {
            String message = ErrorMessages.getMessage( ErrorMessages.ERR_04128, toString(), that.getClass() );
            LOGGER.error( message );

            throw new ValueComparisonException( message );
        }

        CachedStringValue other = (CachedStringValue) that;

        // Orders by canonical value using String's natural ordering.
        return getCanonicalValue().compareTo( other.getCanonicalValue() );
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // flags caches the hash, with 0 meaning not yet computed. A null value returns 0 without
        // caching. A canonical hash of 0 is recomputed each call. A null canonical value caches
        // 17.
        if ( flags == 0 )
        {
            if ( isNull() )
            {
                return 0;
            }

            String canonicalValue = getCanonicalValue();

            if ( canonicalValue != null)
            {
                flags = canonicalValue.hashCode();

                return flags;
            }
        }
        else
        {
            // Just use the cached values
            return flags;
        }

        // No canonical value to hash
        flags = 17;

        return flags;
    }


    /**
     * We want to automatically deserialize the internal String.
     *
     * @param in The stream to read the value from
     * @throws IOException If we have an issue during the de-serialization
     */
    @Override
    public void readExternal( ObjectInput in ) throws IOException
    {
        // The value is a StringValue, double check.
        if ( !in.readBoolean() )
        {
            // Stream layout: true, a has-value flag, optional UTF value, a separate-canonical
            // flag, optional canonical value, then int flags. A leading false is rejected.
            throw new IOException( "The serialized value is not a String value" );
        }

        // Read the value if we have one
        boolean hasNormalizedValue = in.readBoolean();

        // Without a value, value and utf8Bytes are left as they were, which is null after
        // readFrom.
        if ( hasNormalizedValue )
        {
            value = in.readUTF();
            utf8Bytes = ByteUtils2.toUtf8Bytes( value );
        }

        // A separate canonical value may follow; otherwise it is the value itself
        boolean hasSeparateCanonicalValue = in.readBoolean();

        // writeExternal writes true here only when the canonical value differs from the value.
        if ( hasSeparateCanonicalValue )
        {
            boolean hasCanonicalValue = in.readBoolean();

            // When the inner flag is false, transientValue keeps whatever it held before.
            if ( hasCanonicalValue )
            {
                transientValue = in.readUTF();
            }
        }
        else
        {
            transientValue = value;
        }

        // And read the flags we have.
        flags = in.readInt();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void writeExternal( ObjectOutput out ) throws IOException
    {
        // Mark this as a String value
        out.writeBoolean( true );

        // Write the value if we have one
        if ( value != null )
        {
            out.writeBoolean( true );
            // writeUTF fails with UTFDataFormatException when the encoded value exceeds 65535
            // bytes.
            out.writeUTF( value );
        }
        else
        {
            out.writeBoolean( false );
        }

        // Write the canonical value when it differs from the value, else it is read back as the value itself
        if ( ( transientValue != value ) && ( ( transientValue == null ) || !transientValue.equals( value ) ) )
        {
            out.writeBoolean( true );
            out.writeBoolean( transientValue != null );

            if ( transientValue != null )
            {
                out.writeUTF( transientValue );
            }
        }
        else
        {
            out.writeBoolean( false );
        }

        // Writing flags carries the cached hash into the read copy.
        out.writeInt( flags );

        out.flush();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getString()
    {
        // Returns "" for null, whereas toString gives "null" and getValue gives null.
        return value != null ? value : "";
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public CachedStringValue clone()
    {
        return (CachedStringValue)super.clone();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getValue()
    {
        return value;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return value == null ? "null" :value;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getCanonicalValue()
    {
        return transientValue;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getBytes()
    {
        // Returns the stored array itself, so changing it changes this value's bytes.
        return utf8Bytes;
    }
}
