/*
 * Wraps a ViewState and forwards every getter and setter to it, adding length computation and
 * encoding of the LDAPResult body. computeLength turns the matched DN and diagnostic message into
 * bytes and caches them in fields; encode writes the result code, those cached bytes and any
 * referral. encode therefore depends on a preceding computeLength, and on the result not changing
 * in between.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Encodes the LDAPResult of a response; every read and write goes to the wrapped result.
 * <pre>
 * LDAPResult ::= SEQUENCE { resultCode ENUMERATED, matchedDN LDAPDN,
 *     diagnosticMessage LDAPString, referral [3] Referral OPTIONAL }
 * </pre>
 * Only its content is written; the response around it gives the tag.
 */
public class LdapResultDecorator extends ViewState
{
    public final Codec codec;
    public final ViewState result;
    /**
     * Filled by computeLength and read by encode; both stay null until computeLength has run.
     */
    public byte[] matchedDnBytes;
    public byte[] messageBytes;

    public LdapResultDecorator( Codec codec, ViewState result )
    {
        this.codec = codec;
        this.result = result;
    }

    @Override
    public ResultCode getResultCode()
    {
        return result.getResultCode();
    }

    @Override
    public void setResultCode( ResultCode resultCode )
    {
        result.setResultCode( resultCode );
    }

    @Override
    public AttributeType getMatchedDn()
    {
        return result.getMatchedDn();
    }

    @Override
    public void setMatchedDn( AttributeType matchedDn )
    {
        result.setMatchedDn( matchedDn );
    }

    @Override
    public String getDiagnosticMessage()
    {
        return result.getDiagnosticMessage();
    }

    @Override
    public void setDiagnosticMessage( String diagnosticMessage )
    {
        result.setDiagnosticMessage( diagnosticMessage );
    }

    @Override
    public AttributeSet2 getReferral()
    {
        return result.getReferral();
    }

    @Override
    public void setReferral( AttributeSet2 referral )
    {
        result.setReferral( referral );
    }

    /**
     * @return the length of the LDAPResult content; must be called before {@link #encode(ByteBuffer)}
     */
    public int computeLength()
    {
        matchedDnBytes = AttributeType.toBytes( getMatchedDn() );
        messageBytes = ByteUtils2.toUtf8Bytes( getDiagnosticMessage() );
        // The leading 2 covers the tag and length octets of the ENUMERATED result code, ahead of
        // its value octets; each string then adds one tag octet, its length octets and its bytes.
        int length = 2 + AttributeValue2.getNbBytes( getResultCode().getValue() )
            + 1 + Tlv.encodedLength( matchedDnBytes.length ) + matchedDnBytes.length
            + 1 + Tlv.encodedLength( messageBytes.length ) + messageBytes.length;

        int referralLength = RecordEncoder.computeValuesLength( getReferral() );

        // The referral is counted only when it has content, with its own tag and length octets
        // around that content.
        if ( referralLength > 0 )
        {
            length += 1 + Tlv.encodedLength( referralLength ) + referralLength;
        }

        return length;
    }

    public ByteBuffer encode( ByteBuffer buffer ) throws EncodeException
    {
        try
        {
            // The DN and message go out from the bytes cached by computeLength, not from the
            // current result.
            AttributeValue2.encode( buffer, DerTag.ENUMERATED.getValue(), getResultCode().getValue() );
            AttributeValue2.encode( buffer, matchedDnBytes );
            AttributeValue2.encode( buffer, messageBytes );
        }
        catch ( BufferOverflowException boe )
        {
            // A buffer too small for these three fields surfaces as an EncodeException that keeps
            // the overflow as its cause.
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04005 ), boe );
        }

        if ( getReferral() != null )
        {
            RecordEncoder.encodeValues( buffer, getReferral() );
        }

        return buffer;
    }
}
