package unnamed;

/**
 * A certificate generation response: the DN of the entry and the generated key pair and certificate.
 */
public interface DecodedValue extends DecodableNode
{
    byte[] getPrivateKey();

    void setPrivateKey( byte[] privateKey );

    byte[] getPublicKey();

    void setPublicKey( byte[] publicKey );

    byte[] getCertificate();

    void setCertificate( byte[] certificate );

    String getUserDn();

    void setUserDn( String userDn );
}
