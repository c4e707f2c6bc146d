package unnamed;

/**
 * A response that carries an LDAPResult.
 */
public interface CodecBase extends Response
{
    ViewState getLdapResult();
}
