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
    public void processRequest(final ModifyRequest<DelegatingEncodable> request)

            throws FilterException
    {
        //store deleteOldRdn flag value
        Connection connection = request.getConnection();
        // The current element's value is expected to hold an encoded boolean.
        AttributeValue2 flag =request.getCurrentElement().getValue();
        try
        {
            // On a decode failure the raw bytes are logged and a FilterException is thrown, so the
            // request is never marked processed.
            connection.setDeleteOldRdn(BooleanCodec.decodeBoolean(flag));
        }
        catch (InvalidInputException exception)
        {
            LOGGER.error(ErrorMessages.format(ErrorMessages.ERR_04091, new Object[] {
                    StringUtils.dumpBytes(flag.getData()), exception.getMessage() }));
            throw new FilterException(exception.getMessage(), exception);
        }
        // Marked processed only after the flag is decoded and stored.
        request.setProcessed(true);
        // DEBUG_ENABLED is read once at class load, so later log level changes are not seen here.
        if (DEBUG_ENABLED)
        {
            if (connection.isDeleteOldRdn()){
                LOGGER.logMessage((" Old Rdn attributes will be deleted"));
            }
            else{
                LOGGER.logMessage((" Old Rdn attributes will be retained"));
            }
        }
    }
}
