/*
 * Decodes a boolean stored as exactly one byte in an AttributeValue2. Empty or longer data throws
 * InvalidInputException, and any nonzero byte is read as true.
 */
package unnamed;

public final class BooleanCodec
{
	public static final Logger4 LOGGER = LoggerFactory2.getLogger(
	    BooleanCodec.class );


	public static boolean decodeBoolean( AttributeValue2 value )
	    throws InvalidInputException
	{
		byte[] values = value.getData();

		if ( ByteUtils2.isEmpty( values ) )
		{
			throw new InvalidInputException(
			    ErrorMessages.getMessage(
			        ErrorMessages.ERR_00034_0_BYTES_LONG_BOOLEAN ) );
		}

		if ( values.length != 1 )
		{
			throw new InvalidInputException(
			    ErrorMessages.getMessage(
			        ErrorMessages.ERR_00035_N_BYTES_LONG_BOOLEAN ) );
		}

		if ( ( values[ 0 ] != 0 ) &&
		    ( values[ 0 ] != (byte) 0xFF ) )
		{
			// Non-canonical values are accepted as true, but logged
			LOGGER.notice(
			    "A boolean must be encoded with a 0x00 or a 0xFF value" );
		}

		// Example: 0x01 logs the notice above and returns true. Only 0x00 yields false.
		return values[ 0 ] != 0;
	}
}
