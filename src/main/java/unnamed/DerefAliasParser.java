package unnamed;

/**
 * Reads the content of a BER INTEGER (or ENUMERATED) value as an int and checks its range.
 */
public final class DerefAliasParser
{
    private DerefAliasParser()
    {
    }

    /**
     * @param value the value of the TLV
     * @param min the smallest accepted value
     * @param max the largest accepted value
     * @return the decoded int
     * @throws ParseException if the value is empty, longer than four bytes or outside [min, max]
     */
    public static int parse( AttributeValue2 value, int min, int max ) throws ParseException
    {
        byte[] bytes = value.getData();

        if ( ( bytes == null ) || ( bytes.length == 0 ) )
        {
            throw new ParseException( ErrorMessages.getMessage( ErrorMessages.ERR_00036_0_BYTES_LONG_INTEGER ) );
        }

        if ( bytes.length > 4 )
        {
            throw new ParseException( ErrorMessages.getMessage( ErrorMessages.ERR_00037_ABOVE_4_BYTES_INTEGER ) );
        }

        // two's complement, big endian
        int result = bytes[0];

        for ( int i = 1; i < bytes.length; i++ )
        {
            result = ( result << 8 ) | ( bytes[i] & 0xFF );
        }

        if ( ( result < min ) || ( result > max ) )
        {
            throw new ParseException( ErrorMessages.getMessage( ErrorMessages.ERR_00038_VALUE_NOT_IN_RANGE, result, min, max ) );
        }

        return result;
    }
}
