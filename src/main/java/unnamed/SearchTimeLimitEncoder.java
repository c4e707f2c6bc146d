/*
 * Decoder action that reads the current TLV value of a search request as an integer and stores it
 * on the request's search options. A parse failure becomes a DecodeException carrying the
 * formatted ERR_04104 message.
 */
package unnamed;

public class SearchTimeLimitEncoder extends ErrorHandlerBase<ModifyRequest<AttributeValue>>
    {
    public static final Logger4 logger = LoggerFactory2.getLogger( SearchTimeLimitEncoder.class );
    /**
     * Read once at class load, so later logger level changes do not alter whether the info message
     * below is written.
     */
    public static final boolean debugEnabled = logger.isInfoEnabled();

    public SearchTimeLimitEncoder()
        {
        super("Store SearchRequest timeLimit");
        }

    @Override
    public void action(ModifyRequest<AttributeValue> request) throws DecodeException
        {
        final SearchOptions searchOptions = request.getMessage().getDelegate();
        final AttributeValue2 v = request.getCurrentTlv().getValue();
        int timeLimit;

        try
            {
            timeLimit = DerefAliasParser.parse( v, 0, Integer.MAX_VALUE);
            }
        catch (ParseException e)
            {
            String msg = ErrorMessages.getMessage(ErrorMessages.ERR_04104, v.toString());
            logger.debug(msg);
            throw new DecodeException(msg, e);
            }

        searchOptions.setDepth(timeLimit);
        if(debugEnabled)
            {
            logger.info("The timeLimit value is set to {} seconds", timeLimit);
            }
        }
    }
