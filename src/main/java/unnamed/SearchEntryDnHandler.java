package unnamed;

/**
 * A handler to store the Search Result Entry Dn into the Entry.
 */
public class SearchEntryDnHandler extends ErrorHandlerBase<ModifyRequest<NestedSequenceEncoder>> {
    /** The logger for this class */
    public static final Logger4 LOGGER = LoggerFactory2.getLogger( SearchEntryDnHandler.class );

    /** A boolean to know if we really want or not to log an info message */
    public static final boolean INFO_ENABLED = LOGGER.isInfoEnabled();
    
    
    /**
     * Creates a new instance of this class.
     */
    public SearchEntryDnHandler() 
    {
        super( "Store SearchResultEntry name" );
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void action( ModifyRequest<NestedSequenceEncoder> evt ) throws DecodeException 
    {
        NestedSequenceEncoder searchResultEntry = evt.getMessage();
        Tlv tlv = evt.getCurrentTlv();
        AttributeType objectName = AttributeType.EMPTY;

        // An empty value is not an error: the entry gets AttributeType.EMPTY instead of a parsed
        // name.
        if ( tlv.getLength() == 0 ) 
        {
            searchResultEntry.setObjectName( objectName );
        } 
        else
        {
            byte[] bytes = tlv.getValue().getData();

            // Decode the DN now
            String dnString = ByteUtils2.utf8ToString( bytes );

            try 
            {
                objectName = new AttributeType( dnString );
            } 
            catch ( DnParseException pe ) 
            {
                // The raw value goes into the message as hex, so a name that fails to parse can
                // still be inspected in the log and in the thrown DecodeException.
                String msg = "The Dn " + ByteUtils2.dumpBytes( bytes ) + "is invalid : " + pe.getMessage();
                LOGGER.logDebugPair( "{} : {}", msg, pe.getMessage() );
                throw new DecodeException( msg, pe );
            }
            
            // Now store the found DN into the SearchResultEntry
            searchResultEntry.setObjectName( objectName );
        }
            
        // INFO_ENABLED is read once when the class loads, so a log level changed later does not
        // change this check.
        if ( INFO_ENABLED ) 
        {
            LOGGER.info( "Search Result Entry Dn found : {}", searchResultEntry.getObjectName() );
        }
    }
}
