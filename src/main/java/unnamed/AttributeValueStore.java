package unnamed;

/**
 * Stores Attribute value
 * 
 */
public class AttributeValueStore extends ErrorHandlerBase<ModifyRequest<NestedSequenceEncoder>>
{
	public static final Logger4 LOGGER = LoggerFactory2.getLogger( AttributeValueStore.class );

	public static final boolean DEBUG_ENABLED = LOGGER.isInfoEnabled();

	public AttributeValueStore()
	{
		super( "Stores AttributeValue" );
	}

	@Override
	public void action( ModifyRequest<NestedSequenceEncoder> request )
	{
        NestedSequenceEncoder modifyRequestContext = request.getMessage();
 		Object val = null;
		Tlv attrValVal = request.getCurrentTlv();
		try
		{
			// A zero-length value is stored as an empty string, not null, whether or not the
			// attribute is binary.
			if ( attrValVal.getLength() == 0 )
			{
				modifyRequestContext.setValue( "" );
				LOGGER.debug( "The attribute value is null" );
			}
			else
			{
				// binary attributes keep the raw bytes, others are converted
				if ( request.isBinary( modifyRequestContext.getCurrentValue().getId() ) )
				{
					val = attrValVal.getValue().getData();
					// Bytes are formatted only when info logging is on. The string branch calls
					// info without this check.
					if ( DEBUG_ENABLED )
					{
						LOGGER.info( "Attribute value {}", ByteUtils2.dumpBytes( ( byte[] ) val ) );
					}
				}
				else
				{
					val = ByteUtils2.utf8ToString( attrValVal.getValue().getData() );
					LOGGER.info( "Attribute value {}", val );
				}
				modifyRequestContext.setValue( val );
			}
		}
		catch ( AppException ldapSubentryException )
		{
			LOGGER.info( "Unable to store the attribute value {}", ldapSubentryException );
			return;
		}

		// Not reached when an AppException is caught, so the request is only marked complete
		// once the value has been stored.
		request.setEndAllowed( true );
	}
}
