package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ObjectIdentifierNode
    extends AbstractRequest
    implements ParameterizedValue
{
    /**
     * The type name.
     */
    public String typeName;

    /**
     * The value bytes.
     */
    public byte[] valueBytes;

    /**
     * The list of parameters.
     */
    public List<ByteBuffers> parameters;

    /**
     * Default Constructor.
     *
     */
    public ObjectIdentifierNode()
    {
        this.typeName = "Java";
        // Starts as an empty array, not null; it is null only after setValueBytes(null).
        valueBytes    = ByteUtils2.EMPTY_BYTES;
        parameters    = new ArrayList<ByteBuffers>();

        // The OID identifying this request.
        withValue( "1.3.6.1.4.1.18060.0.1.6" );
    }

    /**
     * Add a parameter.
     *
     * @param parameter the parameter to add.
     */
    @Override
	public void addParameter( ByteBuffers parameter )
    {
        // The list is not copied, and getParameters returns this same list, so callers can change
        // it.
        parameters.add( parameter );
    }

    /**
     * Stores a copy of the given value bytes.
     *
     * @param valueBytes the value bytes, or null
     */
    @Override
	public void setValueBytes( byte[] valueBytes )
    {
        if ( valueBytes != null )
        {
            // Copied so later changes to the caller's array do not alter this node.
            this.valueBytes = new byte[valueBytes.length];
            System.arraycopy( valueBytes, 0, this.valueBytes, 0, valueBytes.length );
        }
        else
        {
            // Null is kept as null, and getValueBytes then returns null.
            this.valueBytes = null;
        }
    }

    /**
     * Set the type name.
     *
     * @param typeName the type name
     */
    @Override
	public void setTypeName( String typeName )
    {
        this.typeName = typeName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public String getTypeName()
    {
        return typeName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public List<ByteBuffers> getParameters()
    {
        return parameters;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public byte[] getValueBytes()
    {
        if ( valueBytes == null )
        {
            return null;
        }

        // A copy is returned so callers cannot change the stored bytes.
        byte[] newbytes = new byte[valueBytes.length];
        System.arraycopy( valueBytes, 0, newbytes, 0, valueBytes.length );
        return newbytes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public String getValueString()
    {
        // Reads the stored array directly, without copying it.
        return ByteUtils2.utf8ToString( valueBytes );
    }
}
