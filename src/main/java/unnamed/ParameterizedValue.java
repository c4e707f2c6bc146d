package unnamed;

import java.util.List;

/**
 * A stored procedure request: the language and name of the procedure and its typed parameters.
 */
public interface ParameterizedValue extends ChainableProperty
{
    String getTypeName();

    void setTypeName( String typeName );

    byte[] getValueBytes();

    void setValueBytes( byte[] procedure );

    String getValueString();

    List<ByteBuffers> getParameters();

    void addParameter( ByteBuffers parameter );
}
