package unnamed;

public class LdapMessageValidator extends ErrorHandlerBase<ModifyRequest<Record<? extends Settings>>>
{
    /** Logger */
    public static final Logger4 LOG = LoggerFactory2.getLogger( LdapMessageValidator.class );
    
    /**
     * Creates a new instance of LdapMessageValidator.
     */
    public LdapMessageValidator()
    {
        super( "LdapMessage initialization" );
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void action(ModifyRequest<Record<? extends Settings>> request) throws DecodeException 
    {
    	// A null record throws NullPointerException. A record with no values is logged at debug
    	// level and rejected with DecodeException.
    	Tlv me = request.getCurrentTlv(); 
    	
        // check ModifyRecord
        // ===========================================================================================

        // We have to check that there is at least one value associated with the Record.
        if ( me.getLength() == 0 )
        {
            LOG.debug( ErrorMessages.getMessage( ErrorMessages.ERR_04066 ) );
            throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04067 ) );
        }

    }
}
