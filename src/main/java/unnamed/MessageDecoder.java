/*
 * Turns the bytes a MINA session receives into LDAP response objects. doDecode asks pduLength
 * whether a whole LDAPMessage has arrived, copies it out and passes it to decode, which walks the
 * BER elements with readTlv, peekTag and checkEnd; each nested read is bounded by the end of its
 * parent. The PENDING_BYTES session attribute carries the count of waiting bytes from doDecode to
 * finishDecode, so a stream that closes mid-PDU raises an error. Only bind, search entry, search
 * done, search reference and extended responses are accepted; controls are checked and then
 * discarded.
 */
package unnamed;

import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Decodes the LDAPMessages the server sends (RFC 4511 4.1.1) into responses. Bytes are gathered
 * until a whole PDU has arrived; a PDU that breaks the BER rules, or one the stream ends inside
 * of, is reported as a {@link DecodeException}.
 */
public class MessageDecoder extends CumulativeProtocolDecoder
{
    public static final Logger4 LOG = LoggerFactory2.getLogger( LogCategory.CODEC_LOG.getName() );

    /** The session attribute holding how many bytes of an unfinished PDU are waiting */
    public static final String PENDING_BYTES = MessageDecoder.class.getName() + ".pendingBytes";

    /**
     * Used only in readEntry, to tell binary attributes, whose values stay raw bytes, from text
     * ones, whose values become UTF-8 strings.
     */
    public final Codec codec;

    public MessageDecoder()
    {
        this( IdentityProvider.getInstance() );
    }

    public MessageDecoder( Codec codec )
    {
        this.codec = codec;
    }

    /**
     * CumulativeProtocolDecoder calls this with the bytes gathered so far. Returning false keeps
     * them and waits for more; returning true after consuming one PDU makes MINA call again while
     * bytes remain, so several PDUs in one read are all decoded.
     */
    @Override
    protected boolean doDecode( IoSession session, IoBuffer in, ProtocolDecoderOutput out ) throws Exception
    {
        ByteBuffer buffer = in.buf();
        int start = buffer.position();
        int pduLength = pduLength( buffer );
        // pduLength moves the position past the header, and resetting it keeps the header in the
        // copy below and leaves the buffer as it was when false is returned.
        buffer.position( start );

        // -1 means the header itself is incomplete, and a short remainder means the body is.
        // Either way the waiting count is stored for finishDecode.
        if ( ( pduLength < 0 ) || ( buffer.remaining() < pduLength ) )
        {
            session.setAttribute( PENDING_BYTES, buffer.remaining() );
            return false;
        }

        byte[] pdu = new byte[pduLength];
        buffer.get( pdu );
        // A whole PDU was taken, so nothing is pending now, and any bytes after it are counted on
        // the next call.
        session.removeAttribute( PENDING_BYTES );

        // A malformed PDU throws DecodeException out of doDecode; its bytes have already been
        // consumed.
        Response response = decode( pdu );

        if ( LOG.isDebugEnabled() )
        {
            LOG.debug( "Decoded message \n " + response );
        }

        out.write( response );
        return true;
    }

    /**
     * A PDU cut off by the end of the stream is an error, not a silence.
     */
    @Override
    public void finishDecode( IoSession session, ProtocolDecoderOutput out ) throws Exception
    {
        // Removing the attribute also reads it. A positive count exists only if the last doDecode
        // returned false, that is, a PDU was cut off.
        Object pending = session.removeAttribute( PENDING_BYTES );

        if ( ( pending != null ) && ( ( Integer ) pending > 0 ) )
        {
            throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_00043_TRUNCATED_PDU_AT_END, pending ) );
        }
    }

    /**
     * @return the length of the PDU starting at the buffer's position, header included, or -1
     * when its header has not fully arrived
     * @throws DecodeException if the PDU does not start with a SEQUENCE or its length is bad
     */
    public static int pduLength( ByteBuffer buffer ) throws DecodeException
    {
        // Kept only so that length errors can report where the PDU began.
        int start = buffer.position();

        // The tag and the first length byte are both needed before anything can be decided.
        if ( buffer.remaining() < 2 )
        {
            return -1;
        }

        byte tag = buffer.get();

        if ( tag != DerTag.SEQUENCE.getValue() )
        {
            throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_00041_UNEXPECTED_TAG, hex( tag ), "LDAPMessage" ) );
        }

        // Masked so the byte reads as 0..255 rather than a negative Java byte.
        int first = buffer.get() & 0xFF;

        // Short form: 0x30 0x0C gives 2 + 12 = 14 bytes in all.
        if ( first < 0x80 )
        {
            return 2 + first;
        }

        int count = first & 0x7F;

        // A count of 0 is BER's indefinite length, which is rejected here, and more than four
        // length bytes could not fit an int.
        if ( ( count == 0 ) || ( count > 4 ) )
        {
            throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_00039_BAD_LENGTH, start ) );
        }

        if ( buffer.remaining() < count )
        {
            // The length bytes have not all arrived yet, so the caller waits.
            return -1;
        }

        long length = 0;

        for ( int i = 0; i < count; i++ )
        {
            // Big-endian: 0x82 0x01 0x00 gives count 2 and length 256, so the PDU is 2 + 2 + 256 =
            // 260 bytes.
            length = ( length << 8 ) | ( buffer.get() & 0xFF );
        }

        // The header adds at most six bytes (2 + 4), so this bound keeps the returned total within
        // an int.
        if ( length > Integer.MAX_VALUE - 6 )
        {
            throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_00039_BAD_LENGTH, start ) );
        }

        return 2 + count + ( int ) length;
    }

    /**
     * Decodes one whole LDAPMessage.
     *
     * @throws DecodeException if the bytes are not a response this client can receive
     */
    public Response decode( byte[] pdu ) throws DecodeException
    {
        ByteBuffer buffer = ByteBuffer.wrap( pdu );
        // The PDU array holds exactly one message, so the top-level element is bounded by the
        // array's limit.
        Tlv message = readTlv( buffer, null, DerTag.SEQUENCE.getValue() );
        int messageId = readInt( buffer, message, DerTag.INTEGER.getValue() );
        // Any tag is taken here, and the switch below decides which response it can be.
        Tlv op = readTlv( buffer, message, -1 );
        Response response;

        switch ( op.getTag() )
        {
            case 0x61:
                BindResponse bind = new BindResponse( messageId );
                readResult( buffer, op, bind.getLdapResult() );

                // An optional element tagged 0x87 after the result is kept as the bind response's
                // data.
                if ( peekTag( buffer, op ) == ( byte ) 0x87 )
                {
                    bind.setData( readTlv( buffer, op, 0x87 ).getValue().getData() );
                }

                response = bind;
                break;

            case 0x64:
                response = readEntry( buffer, op, messageId );
                break;

            case 0x65:
                SearchResultDoneImpl done = new SearchResultDoneImpl( messageId );
                readResult( buffer, op, done.getLdapResult() );
                response = done;
                break;

            case 0x73:
                SearchResultReference reference = new SearchResultReference( messageId );

                // peekTag returns 0 once the op's bytes are used up, which ends the loop; each
                // OCTET STRING becomes one UTF-8 value.
                while ( peekTag( buffer, op ) != 0 )
                {
                    reference.getSession().addValue( ByteUtils2.utf8ToString( readBytes( buffer, op, DerTag.OCTET_STRING.getValue() ) ) );
                }

                response = reference;
                break;

            case 0x78:
                // The extended response's result is read into this object first and attached after
                // the optional name and value.
                ViewState result = new ViewState();
                readResult( buffer, op, result );
                String name = null;
                byte[] value = null;

                // The name is checked before the value, so a value placed ahead of a name is left
                // unread and checkEnd rejects the op.
                if ( peekTag( buffer, op ) == ( byte ) 0x8A )
                {
                    name = ByteUtils2.utf8ToString( readBytes( buffer, op, 0x8A ) );
                }

                if ( peekTag( buffer, op ) == ( byte ) 0x8B )
                {
                    value = readBytes( buffer, op, 0x8B );
                }

                ExtendedResponseBase extended = new ExtendedResponseBase( messageId, name );
                extended.setResponseValue( value );
                extended.ldapResult = result;
                response = extended;
                break;

            default:
                // Any other tag, including those of requests, stops decoding.
                throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_00041_UNEXPECTED_TAG, hex( op.getTag() ), "protocolOp" ) );
        }

        // Every part of the op must have been read, so bytes left over mean an element this
        // decoder does not expect.
        checkEnd( buffer, op );

        // Controls are optional and may only follow the op.
        if ( peekTag( buffer, message ) == ( byte ) 0xA0 )
        {
            readControls( buffer, readTlv( buffer, message, 0xA0 ) );
        }

        // Nothing may follow the controls inside the message.
        checkEnd( buffer, message );
        return response;
    }

    /**
     * Reads the object name, then a SEQUENCE of attributes, each holding a type and a SET of
     * values.
     */
    private EntryRecord readEntry( ByteBuffer buffer, Tlv op, int messageId ) throws DecodeException
    {
        SearchResultEntryImpl entry = new SearchResultEntryImpl( messageId );
        String objectName = ByteUtils2.utf8ToString( readBytes( buffer, op, DerTag.OCTET_STRING.getValue() ) );

        try
        {
            // An empty name becomes AttributeType.EMPTY without parsing; any other name that fails
            // to parse is wrapped in a DecodeException that carries the text.
            entry.setObjectName( objectName.isEmpty() ? AttributeType.EMPTY : new AttributeType( objectName ) );
        }
        catch ( DnParseException pe )
        {
            throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_03002_BAD_DN, objectName ), pe );
        }

        Tlv attributes = readTlv( buffer, op, DerTag.SEQUENCE.getValue() );

        while ( peekTag( buffer, attributes ) != 0 )
        {
            Tlv partial = readTlv( buffer, attributes, DerTag.SEQUENCE.getValue() );
            String type = ByteUtils2.utf8ToString( readBytes( buffer, partial, DerTag.OCTET_STRING.getValue() ) );
            Dataset attribute = new ModificationAttribute( type );
            // Looked up once per attribute and applied to all of its values.
            boolean binary = codec.isBinaryAttribute( type );
            Tlv values = readTlv( buffer, partial, DerTag.SET.getValue() );

            while ( peekTag( buffer, values ) != 0 )
            {
                byte[] value = readBytes( buffer, values, DerTag.OCTET_STRING.getValue() );

                if ( binary )
                {
                    attribute.countBytes( value );
                }
                else
                {
                    attribute.countLabels( ByteUtils2.utf8ToString( value ) );
                }
            }

            // Each attribute must end right after its value set.
            checkEnd( buffer, partial );
            entry.getEntry().getAll( attribute );
        }

        return entry;
    }

    /**
     * LDAPResult ::= resultCode ENUMERATED, matchedDN LDAPDN, diagnosticMessage LDAPString,
     * referral [3] Referral OPTIONAL
     */
    private void readResult( ByteBuffer buffer, Tlv op, ViewState result ) throws DecodeException
    {
        // The result code is read as an integer and mapped to a ResultCode.
        result.setResultCode( ResultCode.getResultCode( readInt( buffer, op, DerTag.ENUMERATED.getValue() ) ) );
        String matchedDn = ByteUtils2.utf8ToString( readBytes( buffer, op, DerTag.OCTET_STRING.getValue() ) );

        try
        {
            // Matched DNs follow the same rule: empty means AttributeType.EMPTY, and a DN that
            // fails to parse is an error.
            result.setMatchedDn( matchedDn.isEmpty() ? AttributeType.EMPTY : new AttributeType( matchedDn ) );
        }
        catch ( DnParseException pe )
        {
            throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_03002_BAD_DN, matchedDn ), pe );
        }

        result.setDiagnosticMessage( ByteUtils2.utf8ToString( readBytes( buffer, op, DerTag.OCTET_STRING.getValue() ) ) );

        // The referral is optional and holds one URL per OCTET STRING.
        if ( peekTag( buffer, op ) == ( byte ) 0xA3 )
        {
            Tlv referral = readTlv( buffer, op, 0xA3 );
            AttributeSet2 urls = new AttributeSet2Impl();

            while ( peekTag( buffer, referral ) != 0 )
            {
                urls.addValue( ByteUtils2.utf8ToString( readBytes( buffer, referral, DerTag.OCTET_STRING.getValue() ) ) );
            }

            result.setReferral( urls );
        }
    }

    /**
     * Controls ::= SEQUENCE OF Control; the client asks for none, so they are checked and dropped.
     */
    private void readControls( ByteBuffer buffer, Tlv controls ) throws DecodeException
    {
        while ( peekTag( buffer, controls ) != 0 )
        {
            Tlv control = readTlv( buffer, controls, DerTag.SEQUENCE.getValue() );
            // The control type is read only to move past it.
            readBytes( buffer, control, DerTag.OCTET_STRING.getValue() );

            // The criticality is optional; it is decoded only so that a bad BOOLEAN is reported.
            if ( peekTag( buffer, control ) == DerTag.BOOLEAN.getValue() )
            {
                try
                {
                    BooleanCodec.decodeBoolean( readTlv( buffer, control, DerTag.BOOLEAN.getValue() ).getValue() );
                }
                catch ( InvalidInputException iie )
                {
                    throw new DecodeException( iie.getMessage(), iie );
                }
            }

            // The control value is optional too, and is skipped.
            if ( peekTag( buffer, control ) == DerTag.OCTET_STRING.getValue() )
            {
                readBytes( buffer, control, DerTag.OCTET_STRING.getValue() );
            }

            checkEnd( buffer, control );
        }
    }

    /**
     * Reads the tag and length of the next TLV inside the parent, and the value of a primitive one.
     *
     * @param expectedTag the tag the TLV must have, -1 for any
     * @throws DecodeException if the parent is used up, the tag is not the expected one, or the
     * length is bad or runs past the parent
     */
    public static Tlv readTlv( ByteBuffer buffer, Tlv parent, int expectedTag ) throws DecodeException
    {
        // A top-level element is bounded by the buffer's limit and a nested one by its parent's
        // end, so no child can read past its parent.
        int limit = parent == null ? buffer.limit() : end( parent );
        int start = buffer.position();

        if ( limit - start < 2 )
        {
            throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_00040_TRUNCATED_PDU, start, 2, limit - start ) );
        }

        byte tag = buffer.get();

        // The byte cast lets tags such as 0xA0 (160 as an int) match the signed byte read from the
        // buffer.
        if ( ( expectedTag >= 0 ) && ( tag != ( byte ) expectedTag ) )
        {
            throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_00041_UNEXPECTED_TAG, hex( tag ),
                parent == null ? "LDAPMessage" : "the element at offset " + parent.getStartOffset() ) );
        }

        int first = buffer.get() & 0xFF;
        int length = first;
        int lengthBytes = 1;

        if ( first >= 0x80 )
        {
            int count = first & 0x7F;

            // Like pduLength, but the length bytes must also lie inside the parent.
            if ( ( count == 0 ) || ( count > 4 ) || ( limit - buffer.position() < count ) )
            {
                throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_00039_BAD_LENGTH, start ) );
            }

            long longLength = 0;

            for ( int i = 0; i < count; i++ )
            {
                longLength = ( longLength << 8 ) | ( buffer.get() & 0xFF );
            }

            if ( longLength > Integer.MAX_VALUE )
            {
                throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_00039_BAD_LENGTH, start ) );
            }

            length = ( int ) longLength;
            lengthBytes += count;
        }

        // The content must fit in what is left of the parent: a child claiming 10 bytes with 5
        // left fails.
        if ( length > limit - buffer.position() )
        {
            throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_00040_TRUNCATED_PDU, start, length, limit - buffer.position() ) );
        }

        Tlv tlv = new Tlv( start );
        tlv.setTag( tag );
        tlv.setLength( length );
        tlv.setHeaderLength( lengthBytes );
        tlv.setParent( parent );
        tlv.setLevel( parent == null ? 0 : parent.getLevel() + 1 );

        // Only primitive values are copied; for a constructed element the position stays at its
        // first child, which the caller reads next.
        if ( !tlv.isConstructed() )
        {
            tlv.getValue().init( length );
            tlv.getValue().addData( buffer, 0, length );
        }

        return tlv;
    }

    private static byte[] readBytes( ByteBuffer buffer, Tlv parent, int tag ) throws DecodeException
    {
        return readTlv( buffer, parent, tag ).getValue().getData();
    }

    private static int readInt( ByteBuffer buffer, Tlv parent, int tag ) throws DecodeException
    {
        try
        {
            return DerefAliasParser.parse( readTlv( buffer, parent, tag ).getValue(), 0, Integer.MAX_VALUE );
        }
        catch ( ParseException pe )
        {
            throw new DecodeException( pe.getMessage(), pe );
        }
    }

    /**
     * @return the tag of the next TLV inside the parent, 0 when the parent is used up
     */
    private static byte peekTag( ByteBuffer buffer, Tlv parent )
    {
        // Looks without moving the position; 0 signals that the parent has no more children.
        return buffer.position() < end( parent ) ? buffer.get( buffer.position() ) : 0;
    }

    private static void checkEnd( ByteBuffer buffer, Tlv tlv ) throws DecodeException
    {
        // Reports the byte found where the element should have ended.
        if ( buffer.position() != end( tlv ) )
        {
            throw new DecodeException( ErrorMessages.getMessage( ErrorMessages.ERR_00041_UNEXPECTED_TAG,
                hex( buffer.get( buffer.position() ) ), "the end of the element at offset " + tlv.getStartOffset() ) );
        }
    }

    private static int end( Tlv tlv )
    {
        return tlv.getStartOffset() + tlv.getTotalLength();
    }

    private static String hex( byte b )
    {
        // Masked so a byte such as 0xA0 prints as "a0" and not as a sign-extended value.
        return Integer.toHexString( b & 0xFF );
    }
}
