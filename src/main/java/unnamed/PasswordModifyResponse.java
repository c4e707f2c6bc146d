package unnamed;

/**
 * The response to a password modify extended request (RFC 3062): the password the server made
 * up, if it made one, and the encoded value that carries it.
 */
public interface PasswordModifyResponse extends CodecBase
{
    /** @return the name of the extended response */
    String getLabel();

    /** @return the generated password */
    byte[] getBytes();

    /** @return the encoded response value */
    byte[] getEncoded();

    void setEncoded( byte[] value );
}
