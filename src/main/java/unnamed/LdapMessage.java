/*
 * Base for responses that carry an LDAPResult: equality and hash add that result to what
 * AbstractMessage compares, and toString shows only the result.
 */
package unnamed;

/**
 * A response that carries an LDAPResult.
 */
public abstract class LdapMessage extends AbstractMessage implements CodecBase
{
    public ViewState ldapResult = new ViewState();

    protected LdapMessage( int messageId, ChronologyType type )
    {
        super( messageId, type );
    }

    @Override
    public ViewState getLdapResult()
    {
        return ldapResult;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( o == this )
        {
            return true;
        }

        // Any CodecBase that passes the base check and has an equal result matches, so a different
        // subclass can equal this one.
        if ( !super.equals( o ) || !( o instanceof CodecBase ) )
        {
            return false;
        }

        return ldapResult.equals( ( ( CodecBase ) o ).getLdapResult() );
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() * 17 + ldapResult.hashCode();
    }

    @Override
    public String toString()
    {
        return ldapResult.toString();
    }
}
