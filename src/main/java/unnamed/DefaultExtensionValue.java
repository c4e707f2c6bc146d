/*
 * Holds the three integers of a password policy response in public fields, each starting at -1
 * until a setter or a direct assignment changes it; the interface methods only read and write
 * these fields, and toString prints all three.
 */
package unnamed;

/**
 * A password policy response.
 */
public class DefaultExtensionValue implements ExtensionValue
{
    public int timeBeforeExpiration = -1;
    public int graceAuthNsRemaining = -1;
    public int error = -1;

    /**
     * getDays and setDays work on timeBeforeExpiration, the field toString prints under that name.
     */
    @Override
    public int getDays()
    {
        return timeBeforeExpiration;
    }

    @Override
    public void setDays( int timeBeforeExpiration )
    {
        this.timeBeforeExpiration = timeBeforeExpiration;
    }

    @Override
    public int getGraceAuthNsRemaining()
    {
        return graceAuthNsRemaining;
    }

    @Override
    public void setGraceAuthNsRemaining( int graceAuthNsRemaining )
    {
        this.graceAuthNsRemaining = graceAuthNsRemaining;
    }

    @Override
    public int getError()
    {
        return error;
    }

    @Override
    public void setError( int error )
    {
        this.error = error;
    }

    @Override
    public String toString()
    {
        return "PasswordPolicyResponse [timeBeforeExpiration=" + timeBeforeExpiration + ", graceAuthNsRemaining="
            + graceAuthNsRemaining + ", error=" + error + "]";
    }
}
