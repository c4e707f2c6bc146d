/*
 * Holds the parts of a certificate generation response as plain fields behind the DecodedValue
 * accessors. The response name is fixed to OID through the superclass constructor.
 */
package unnamed;

/**
 * A certificate generation response.
 */
public class DecoderSource extends ExtendedResponseBase implements DecodedValue
{
    public static final String OID = "1.3.6.1.4.1.18060.0.1.9";

    /**
     * The setters keep the array given, not a copy, so a caller who changes the array later also
     * changes this response.
     */
    public byte[] privateKey;
    public byte[] publicKey;
    public byte[] certificate;
    /**
     * Null until set; no accessor here checks or converts it.
     */
    public String userDn;

    public DecoderSource()
    {
        super( OID );
    }

    @Override
    public byte[] getPrivateKey()
    {
        return privateKey;
    }

    @Override
    public void setPrivateKey( byte[] privateKey )
    {
        this.privateKey = privateKey;
    }

    @Override
    public byte[] getPublicKey()
    {
        return publicKey;
    }

    @Override
    public void setPublicKey( byte[] publicKey )
    {
        this.publicKey = publicKey;
    }

    @Override
    public byte[] getCertificate()
    {
        return certificate;
    }

    @Override
    public void setCertificate( byte[] certificate )
    {
        this.certificate = certificate;
    }

    @Override
    public String getUserDn()
    {
        return userDn;
    }

    @Override
    public void setUserDn( String userDn )
    {
        this.userDn = userDn;
    }
}
