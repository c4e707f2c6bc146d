package unnamed;

/**
 * Something that reads itself back from its BER encoding.
 */
public interface FieldData
{
    FieldData decode( byte[] bytes ) throws DecodeException;
}
