/*
 * Decoder action that takes the current TLV value of a request, parses it with bounds 0 and
 * Integer.MAX_VALUE, and stores the result as the size limit in the request's search options; a
 * value that fails to parse is logged and rethrown as a DecodeException.
 */
package unnamed;

/**
 * Stores the <code>sizeLimit</code> value of a search request into its {@link SearchOptions}.
 */
public class SearchSizeLimitHandler extends ErrorHandlerBase<ModifyRequest<AttributeValue>> {
    public SearchSizeLimitHandler() {
        super("Store SearchRequest sizeLimit");
    }

    public static final Logger4 LOG = LoggerFactory2.getLogger(SearchSizeLimitHandler.class);

    /**
     * Read once when the class loads, so later changes to the logger's level do not switch the
     * info log on or off.
     */
    public static final boolean debugEnabled = LOG.isInfoEnabled();

    @Override
    public void action(ModifyRequest<AttributeValue> request) throws DecodeException
    {
        SearchOptions options = request.getMessage().getDelegate();
        
        AttributeValue2 attr = request.getCurrentTlv().getValue();        
        long sizeLimit;
        
        try
        {
            sizeLimit = DerefAliasParser.parse( attr, 0, Integer.MAX_VALUE );
        } 

        catch ( ParseException ve )
        {
            String msg = ( ErrorMessages.getMessage( ErrorMessages.ERR_04103, attr.toString() ) );
            LOG.debug( msg );
            throw new DecodeException( msg, ve );
        }
        
        options.setSizeLimit(sizeLimit);
        
        if ( debugEnabled )
        {
            LOG.info("The sizeLimit value is set to {} objects", sizeLimit);
        }
    }
}
