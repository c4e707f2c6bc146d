/*
 * Decodes the alias-dereferencing field of a search request. The TLV value is parsed as an integer
 * bounded to 0..3, and the matching DerefMode is stored on the request's search options. A value
 * that fails to parse becomes a DecodeException carrying the value in its message.
 */
package unnamed;

public class SearchDerefAliasHandler extends ErrorHandlerBase<ModifyRequest<AttributeValue>>
{
    public static final Logger4 LOG = LoggerFactory2.getLogger(SearchDerefAliasHandler.class);
    /**
     * Read once when the class loads, so changing the log level later does not change whether the
     * mode is logged.
     */
    public static final boolean DEBUG_ENABLED = LOG.isInfoEnabled();


    public SearchDerefAliasHandler()
    {
        super( "Store SearchRequest derefAlias flag" );
    }


    @Override
    public void action(ModifyRequest<AttributeValue> request) throws DecodeException
    {
        SearchOptions options = request.getMessage().getDelegate();
        AttributeValue2 derefAlias = request.getCurrentTlv().getValue();

        int mode;

        // The DecodeException wraps the ParseException so its cause is kept.
        try
        {
            // allowed range: NEVER_DEREF_ALIASES (0) to DEREF_ALWAYS (3)
            mode = DerefAliasParser.parse( derefAlias, 0, 3 );
        }
        catch ( ParseException e )
        {
            String message = ErrorMessages.getMessage( ErrorMessages.ERR_04102, derefAlias.toString() );
            LOG.debug( message );
            throw new DecodeException( message, e );
        }
        // The options are changed only after parsing succeeds, so a bad value leaves the earlier
        // mode in place.
        DerefMode derefMode = DerefMode.fromValue( mode );
        options.setDerefMode( derefMode );

        // The switch only logs the name of the mode; it does not affect the value that was stored.
        if ( DEBUG_ENABLED )
        {
            switch ( mode )
            {
                case 0:
                    LOG.debug( "Handling object strategy : NEVER_DEREF_ALIASES" );
                    break;
                case 1:
                    LOG.debug( "Handling object strategy : DEREF_IN_SEARCHING" );
                    break;
                case 2:
                    LOG.debug( "Handling object strategy : DEREF_FINDING_BASE_OBJ" );
                    break;
                case 3:
                    LOG.debug( "Handling object strategy : DEREF_ALWAYS" );
                    break;
                default:
                    LOG.debug( "Handling object strategy : UNKNOWN" );
            }
        }
    }

}
