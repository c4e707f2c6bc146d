/*
 * A decoded password modify response that holds the generated password and the raw encoded value,
 * each set and read through plain accessors; the response OID goes to the superclass.
 */
package unnamed;

/**
 * A password modify response as it was decoded.
 */
public class EncodableSetter extends ExtendedResponseBase implements PasswordModifyResponse
{
    public static final String OID = "1.3.6.1.4.1.4203.1.11.1";

    public byte[] genPassword;
    public byte[] encoded;

    public EncodableSetter()
    {
        super( OID );
    }

    @Override
    public String getLabel()
    {
        // The label is whatever the superclass reports as the response name.
        return getResponseName();
    }

    @Override
    public byte[] getBytes()
    {
        // Returns the array itself, not a copy, so changes made by the caller show up here.
        return genPassword;
    }

    /**
     * Sets the generated password.
     */
    public void setBytes( byte[] genPassword )
    {
        this.genPassword = genPassword;
    }

    @Override
    public byte[] getEncoded()
    {
        return encoded;
    }

    @Override
    public void setEncoded( byte[] value )
    {
        this.encoded = value;
    }

    @Override
    public String toString()
    {
        // genPassword is dumped through ByteUtils2 before the superclass text, and appendControls
        // adds the controls after it.
        return appendControls( "    PasswordModifyResponse\n        genPassword : '" + ByteUtils2.dumpBytes( genPassword ) + "'\n" + super.toString() );
    }
}
