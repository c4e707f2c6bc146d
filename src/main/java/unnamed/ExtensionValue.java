package unnamed;

/**
 * The password policy response (draft-behera-ldap-password-policy): a warning, either the time
 * before the password expires or the grace logins left, and an error code.
 */
public interface ExtensionValue
{
    /** @return the time before expiration in seconds, -1 when not given */
    int getDays();

    void setDays( int timeBeforeExpiration );

    /** @return the grace logins left, -1 when not given */
    int getGraceAuthNsRemaining();

    void setGraceAuthNsRemaining( int graceAuthNsRemaining );

    /** @return the error code, -1 when not given */
    int getError();

    void setError( int error );
}
