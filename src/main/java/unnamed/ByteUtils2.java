package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Byte and string helpers of the LDAP codec: UTF-8 conversions, hex dumps and blank checks.
 */
public final class ByteUtils2
{
    /** An empty byte array, shared */
    public static final byte[] EMPTY_BYTES = new byte[0];

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ByteUtils2()
    {
    }

    /**
     * @return the UTF-8 decoded string, "" for null or no bytes
     */
    public static String utf8ToString( byte[] bytes )
    {
        if ( bytes == null )
        {
            return "";
        }

        return new String( bytes, StandardCharsets.UTF_8 );
    }

    /**
     * @return the UTF-8 bytes of the string, no bytes for null
     */
    public static byte[] toUtf8Bytes( String string )
    {
        if ( string == null )
        {
            return EMPTY_BYTES;
        }

        return string.getBytes( StandardCharsets.UTF_8 );
    }

    /**
     * An LDAP OID travels as its dotted text in ASCII.
     */
    public static String toOid( byte[] bytes )
    {
        if ( bytes == null )
        {
            return "";
        }

        return new String( bytes, StandardCharsets.US_ASCII );
    }

    /**
     * @return the bytes as "0x01 0xAB ", "" for null
     */
    public static String dumpBytes( byte[] bytes )
    {
        if ( bytes == null )
        {
            return "";
        }

        StringBuilder sb = new StringBuilder( bytes.length * 5 );

        for ( byte b : bytes )
        {
            sb.append( "0x" ).append( HEX[( b >> 4 ) & 0x0F] ).append( HEX[b & 0x0F] ).append( ' ' );
        }

        return sb.toString();
    }

    /**
     * @return the byte as "0xAB"
     */
    public static String dumpByte( byte b )
    {
        return "0x" + HEX[( b >> 4 ) & 0x0F] + HEX[b & 0x0F];
    }

    /**
     * @return true for null, "" or a string of white space only
     */
    public static boolean isBlank( String string )
    {
        return ( string == null ) || string.trim().isEmpty();
    }

    /**
     * @return true for null or no bytes
     */
    public static boolean isEmpty( byte[] bytes )
    {
        return ( bytes == null ) || ( bytes.length == 0 );
    }

    public static String toUpperCase( String string )
    {
        return string == null ? null : string.toUpperCase( Locale.ROOT );
    }
}
