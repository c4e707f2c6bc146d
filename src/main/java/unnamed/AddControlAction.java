/*
 * Decodes one control inside a modify request: the current TLV's bytes are read as an OID,
 * checked, and turned into a new control on the message being built. Empty or invalid values stop
 * decoding with a DecodeException.
 */
package unnamed;

public class AddControlAction
     extends ErrorHandlerBase<ModifyRequest<Record<? extends Settings>>>
 {
     /** This class' logger */
     public static final Logger4 LOGGER = LoggerFactory2.getLogger( AddControlAction.class );

     // Boolean to check if logs are enabled
     public static final boolean DEBUG_ENABLED = LOGGER.isInfoEnabled();


     /**
      * Creates an instance of AddControlAction
      */
     public AddControlAction()
     {
         super( "Add a new control" );
     }


     /**
      * {@inheritDoc}
      */
     @Override
     public void action( final ModifyRequest<Record<? extends Settings>> request )
         throws DecodeException
     {
         final Tlv tlv = request.getCurrentTlv();
         
         // A zero-length value cannot hold an OID, so decoding stops before any bytes are
         // converted.
         if ( tlv.getLength() == 0 )
         {
             final String msg = ErrorMessages.getMessage( ErrorMessages.ERR_04097 );
             LOGGER.debug( msg );
             throw new DecodeException( msg );
         }

         final byte[] bt = tlv.getValue().getData();
         final String oid = ByteUtils2.toOid( bt );

         // validate the oid
         if ( !OidValidator.isValid( oid ) )
         {
             LOGGER.debug( ErrorMessages.getMessage( ErrorMessages.ERR_04098, ByteUtils2.dumpBytes( bt ) ) );
             // The debug log shows the raw bytes, while the thrown message carries the converted
             // OID text.
             throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04099, oid ) );
         }

         // The codec service builds the control from the OID alone; its value is read in later
         // steps.
         request.getMessage().withProperty( request.getCodecService().newControl( oid ) );
         // Once a control has been added, the decoder may legally end at this point.
         request.setEndAllowed( true );

         if ( DEBUG_ENABLED )
         {
             LOGGER.debug( "Control OID : " + oid );
         }
     }
 }
