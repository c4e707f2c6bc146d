package unnamed;

import java.nio.ByteBuffer;

/**
 * A filter that holds one other filter. Its length and encoding are those of the filter held;
 * the subclass adds its own tag around them.
 */
public abstract class TaggedValue extends ParameterSet
{
    public ParameterSet value;
    public int innerLength;

    protected TaggedValue()
    {
    }

    protected TaggedValue( int tlvId )
    {
        super( tlvId );
    }

    public void setParameters( ParameterSet parameters ) throws DecodeException
    {
        value = parameters;
    }

    public ParameterSet getParameters()
    {
        return value;
    }

    @Override
    public boolean isSet()
    {
        return true;
    }

    @Override
    public void addFilter( ParameterSet filter ) throws DecodeException
    {
        setParameters( filter );
    }

    @Override
    public int computeLength()
    {
        return value == null ? 0 : value.computeLength();
    }

    @Override
    public ByteBuffer encode( ByteBuffer buffer ) throws EncodeException
    {
        if ( value != null )
        {
            value.encode( buffer );
        }

        return buffer;
    }

    @Override
    public String toString()
    {
        return String.valueOf( value );
    }
}
