package unnamed;

/**
 * The sync state control (RFC 4533 2.2): what happened to an entry, its entryUUID and a cookie.
 */
public class SyncStateControl extends BasicControl
{
    public static final String OID = "1.3.6.1.4.1.4203.1.9.1.2";

    /** present (0), add (1), modify (2) or delete (3) */
    public int syncStateType;
    public byte[] entryUuid;
    public byte[] cookie;

    public SyncStateControl()
    {
        super( OID );
    }

    public int getSyncStateType()
    {
        return syncStateType;
    }

    public void setSyncStateType( int syncStateType )
    {
        this.syncStateType = syncStateType;
    }

    public byte[] getEntryUuid()
    {
        return entryUuid;
    }

    public void setEntryUuid( byte[] entryUuid )
    {
        this.entryUuid = entryUuid;
    }

    public byte[] getCookie()
    {
        return cookie;
    }

    public void setCookie( byte[] cookie )
    {
        this.cookie = cookie;
    }
}
