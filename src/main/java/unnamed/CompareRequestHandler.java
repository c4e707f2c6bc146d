/*
 * Decoder action that reads the entry name of a compare request from the current TLV. The value is
 * parsed into an AttributeType and stored on the message being built. An empty value is a decode
 * error. A value that fails to parse becomes an OperationException that carries a compare result
 * coded INVALID_DN_SYNTAX, so the caller gets a response to send rather than a bare decode
 * failure.
 */
package unnamed;

/**
 * The Handler dedicated to the Store CompareRequest entry Name
 *
 */
public class CompareRequestHandler extends ErrorHandlerBase<ModifyRequest<DerAttribute>>
{
    public static final Logger4 logger = LoggerFactory2.getLogger( CompareRequestHandler.class );

    /** Speedup for logs */
    public static final boolean IS_DEBUG2 = logger.isInfoEnabled();


    /**
     * Creates a new instance of CompareRequestHandler.
     */
    public CompareRequestHandler()
    {
        super( "Store CompareRequest entry Name" );
    }


    /**
     * Read the compare request Dn parameter
     *
     */
    @Override
    public void action( ModifyRequest<DerAttribute> ModifyRequest ) throws DecodeException
    {
        ContactBuilder contactBuilder = ModifyRequest.getMessage();
        Tlv tlv = ModifyRequest.getCurrentTlv();

        if ( tlv.getLength() == 0 )
        {
            // An empty Dn is rejected
            throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04089 ) );
        }

        // Store the Dn
        byte[] dnBytes = tlv.getValue().getData();
        // The raw bytes are kept alongside the decoded text so the error message can show both the
        // string and a byte dump.
        String dnStr = ByteUtils2.utf8ToString( dnBytes );
        AttributeType attributeType = null;

        try
        {
            attributeType =  new AttributeType( dnStr);
        }
        catch ( DnParseException pe )
        {
            // Invalid Dn
            String message = "Invalid Dn given : " + dnStr + " (" + ByteUtils2.dumpBytes( dnBytes ) + ") is invalid";
            logger.logInfoPair( "{} : {}", message, pe.getMessage() );

           // The error response is built from the flags of the message being decoded.
           CompareResult operationResponse = new CompareResult( contactBuilder.getFlags() );

            throw new OperationException( message, operationResponse, ResultCode.INVALID_DN_SYNTAX, AttributeType.EMPTY,
                pe );
        }

        // Reached only when parsing succeeded; on failure the exception above leaves the message's
        // name unset.
        contactBuilder.setName( attributeType );

        if ( IS_DEBUG2 )
        {
            logger.info("Comparing Dn {}", attributeType );
        }
    }
}
