package unnamed;

/**
 * Stores the deleteOldRdn flag of a ModifyDN request.
 */
public class DeleteOldRdnFlagHandler

        extends ErrorHandlerBase<ModifyRequest<DelegatingEncodable>>
{
    /**
     * The logger
     */
    public static final Logger4 LOGGER = LoggerFactory2.getLogger(DeleteOldRdnFlagHandler.class);

    /** Defines the boolean flag to check whether the log is set at debug level. */
    public static final boolean DEBUG_ENABLED = LOGGER.isDebugEnabled();


    /**
     * Create a new action that will store the deleteOldRdn flag.
     */
    public DeleteOldRdnFlagHandler()
    {
        super("Store ModifyDN request deleteOldRdn flag");
    }


    @Override
    public void action(final ModifyRequest<DelegatingEncodable> request)

            throws DecodeException
    {
        //store deleteOldRdn flag value
        RenameRequest connection = request.getMessage();
        // The current element's value is expected to hold an encoded boolean.
        AttributeValue2 flag =request.getCurrentTlv().getValue();
        try
        {
            // On a decode failure the raw bytes are logged and a DecodeException is thrown, so the
            // request is never marked processed.
            connection.setHumanReadable(BooleanCodec.decodeBoolean(flag));
        }
        catch (InvalidInputException exception)
        {
            LOGGER.error(ErrorMessages.getMessage(ErrorMessages.ERR_04091, new Object[] {
                    ByteUtils2.dumpBytes(flag.getData()), exception.getMessage() }));
            throw new DecodeException(exception.getMessage(), exception);
        }
        // Marked processed only after the flag is decoded and stored.
        request.setEndAllowed(true);
        // DEBUG_ENABLED is read once at class load, so later log level changes are not seen here.
        if (DEBUG_ENABLED)
        {
            if (connection.isHumanReadable()){
                LOGGER.debug((" Old Rdn attributes will be deleted"));
            }
            else{
                LOGGER.debug((" Old Rdn attributes will be retained"));
            }
        }
    }
}
