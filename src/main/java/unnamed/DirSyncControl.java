package unnamed;

import java.util.Arrays;

/**
 * LDAP DirSync request control, always created critical with this OID. It holds flags (stored as
 * parentFirst), a maximum return length and a cookie.
 */
public class DirSyncControl extends BasicControl implements ContactSyncData 
{
    /**
     * Defaults: flags 1 and maxReturnLength 0. The cookie stays null until setPayload is called.
     */
    public int parentFirst = 1;
    public int maxReturnLength = 0;
    public byte[] cookie;

    

    public DirSyncControl()
    {
        super("1.2.840.113556.1.4.841", true);
    }

    /**
     * Sets the parentFirst value.
     * @param parentFirst the new parentFirst value
     */
    public void setFlags(int parentFirst)
    {
        this.parentFirst = parentFirst;
    }

    /**
     * Returns the parentFirst value.
     * @return int the parentFirst value
     */
    @Override
    public int getFlags()
    {
        return parentFirst;
    }

    /**
     * Sets the DirSync flag.
     *
     * @param scope The new flag
     */
    @Override
    public void setListener(LdapDirSyncFlag scope)
    {
        this.scope = scope;
    }

    /**
     * scope is stored but is neither compared in equals nor hashed.
     */
    public LdapDirSyncFlag scope = LdapDirSyncFlag.DEFAULT;

    /**
     * Sets the maxReturnLength value.
     * @param maxReturnLength The new maxReturnLength value
     */
    @Override
    public void setCount(int maxReturnLength)
    {
        this.maxReturnLength = maxReturnLength;
    }

    /**
     * Returns the maxReturnLength value.
     * @return The maxReturnLength value
     */
    @Override
    public int getCount()
    {
        return maxReturnLength;
    }

    /**
     * Stores a copy of the given cookie; null stores ByteUtils2.EMPTY_BYTES.
     *
     * @param cookie The cookie to store.
     */
    @Override
    public void setPayload(byte[] cookie)
    {
        if (cookie != null)
        {
            // Copied so later changes to the caller's array do not alter the stored cookie.
            // getPayload returns the stored array itself.
            this.cookie = new byte[cookie.length];
            System.arraycopy(cookie, 0, this.cookie, 0, cookie.length);
        }
        else
        {
            this.cookie = ByteUtils2.EMPTY_BYTES;
        }

    }


    /**
     * Returns the stored cookie.
     *
     * @return cookie The stored cookie.
     */
    @Override
    public byte[] getPayload()
    {
        return cookie;
    }

    /**
     * Returns the String rendition of this object.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
            
        sb.append( "    DirSync control :\n" );
        sb.append( "        oid : " ).append( getOid() ).append( '\n' );
        sb.append( "        critical : " ).append( isCritical() ).append( '\n' );
        sb.append( "        parentFirst : " );
        sb.append( '\'' ).append( getFlags() );
        sb.append( "'\n" );
        sb.append( "        maxReturnLength : " );
        sb.append( '\'' ).append( getCount() );
        sb.append( "'\n" );
        sb.append( "        cookie            : '" );
        sb.append( ByteUtils2.dumpBytes( getPayload() ) );
        sb.append( "'\n" );

        return sb.toString();
    }


    public boolean equals( Object obj )
    {

    	if (this == obj)
        {
            return true;
        }
    	// Any ContactSyncData can compare equal. OID and scope are not compared.
    	if (!(obj instanceof ContactSyncData))
        {
            return false;
        }
    	ContactSyncData dsRC2 = (ContactSyncData)obj;

        // Arrays.equals treats two null cookies as equal, but a null cookie and an empty one as
        // different.
        if ( maxReturnLength != dsRC2.getCount() ||
        		parentFirst != dsRC2.getFlags() ||
        		!Arrays.equals(cookie, dsRC2.getPayload()) ||
        			this.isCritical() != dsRC2.isCritical())
        {
            return false;
        }
        
        return true;
    }

    @Override
    public int hashCode() {
        int result = 37;
        // Example: a cookie {1, 2} adds two steps after the fields: 17 * (17 * r + 1) + 2.
        result = 17*result + super.hashCode();
        result = 17*result + parentFirst;
        result = 17*result + maxReturnLength;
        if (cookie != null) {
            // Bytes are signed, so values of 0x80 and above add a negative amount.
            for (byte ookie : cookie) {
                result = 17*result + ookie;
            }
        }
        return result;
    }
}
