/*
 * Holds a typed value plus a transient working copy, and reports the copy when one is set.
 * getString and getBytes throw UnsupportedOperationException unless overridden. clone is a shallow
 * Object.clone that shares both references, and it returns null when cloning is unsupported.
 */
package unnamed;

public abstract class AbstractValue<T> implements ValueHolder2<T>
{

    public static final Logger4 LOGGER = LoggerFactory2.getLogger( AbstractValue.class );

    public T value;
    public T transientValue;
    public volatile int flags;

    public T getValue3()
    {
        return value;
    }
    
    @Override
    public String getString()
    {
        throw new UnsupportedOperationException( "Cannot call this method on a binary value" );
    }


    @Override
    public byte[] getBytes()
    {
        throw new UnsupportedOperationException( "Cannot call this method on a String value" );
    }
    
    @Override
    public final boolean isNull()
    {
        return value == null;
    }
    
    /**
     * If value is null this returns null even when transientValue is set; otherwise a non-null
     * transientValue wins over value.
     */
    public T getCurrentValue() {
        if(isNull()) {
            return null;
        } else if(transientValue == null) {
            return value;
        }
        return transientValue;
    }
    
    public void restore( ValueVisitor visitor )
    {
        transientValue = value;
    }

    
    @Override
    public ValueHolder2<T> clone()
    {
        try
        {
            return (ValueHolder2<T>)super.clone();

        }
        catch (CloneNotSupportedException cnse)
        {
            return null;
        }
    }

}
