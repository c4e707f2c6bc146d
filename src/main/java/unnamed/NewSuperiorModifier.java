/*
 * Decodes the new superior of a modify DN request from the current TLV and stores it on the rename
 * request held by the container. It then marks that decoding may end here. An empty value is
 * accepted only when the request is not human readable. A value that does not parse as an
 * AttributeType aborts decoding with an INVALID_DN_SYNTAX result.
 */
package unnamed;

/**
 * Action storing the new superior of a modify DN operation.
 *
 */
public class NewSuperiorModifier extends ErrorHandlerBase<ModifyRequest<DelegatingEncodable>>
{
    public static final Logger4 LOG = LoggerFactory2.getLogger( NewSuperiorModifier.class );
    /**
     * Read once at class load, so later log level changes do not toggle the final debug line.
     */
    public static final boolean debugEnabled = LOG.isInfoEnabled();
    
    
    public NewSuperiorModifier()
    {
        super( "Store new superior" );
    }

    /**
     * {@inheritDoc}
     */
    public void action( ModifyRequest<DelegatingEncodable> mod ) throws DecodeException
    {
        // First, deal with the entry to modify
        RenameRequest entry = mod.getMessage();

        // Now, check the new superior
        Tlv newSuperiorTLV = mod.getCurrentTlv();
        AttributeType newSuperior = AttributeType.EMPTY;

        if ( newSuperiorTLV.getLength() == 0 )
        {
            // The new superior is an empty value, special case.
            if ( entry.isHumanReadable() )
            {
                String msg = ErrorMessages.getMessage( ErrorMessages.ERR_04092 );
                throw new DecodeException( msg );
            }

            LOG.notice( "The new superior is null, so we will change the entry" );

            entry.setObjectClass( newSuperior );
        }
        else
        {
            byte[] newSuperiorBytes = newSuperiorTLV.getValue().getData();
            String newSuperiorStr = ByteUtils2.utf8ToString( newSuperiorBytes );

            // Now check that the supplier new superior is valid
            try
            {
                newSuperior = new AttributeType( newSuperiorStr );
            }
            catch ( DnParseException pe )
            {
                String message = "Invalid new superior Dn given : " + newSuperiorStr + " (" + ByteUtils2.dumpBytes( newSuperiorBytes )
                    + ") is invalid";
                LOG.logInfoPair( "{} : {}", message, pe.getMessage() );

                // The error carries a notice built from the request's flags, plus the request's
                // name and the parse failure as its cause.
                DisconnectNoticeBase discrn = new DisconnectNoticeBase( entry.getFlags() );
                throw new OperationException( message, discrn, ResultCode.INVALID_DN_SYNTAX, entry.getName(), pe );
            }

            entry.setObjectClass( newSuperior );
        }

        // Reached only when the value was accepted, since both failure paths throw.
        mod.setEndAllowed( true );

        if ( debugEnabled )
        {
            LOG.info( "New superior Dn {}", newSuperior );
        }
    }
}
