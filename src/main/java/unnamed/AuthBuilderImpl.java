package unnamed;

import java.util.Arrays;

/**
 * A bind request: the LDAP version, the bind name, and either simple credentials or a SASL
 * mechanism with its credentials. An anonymous bind is a simple bind with no name and no password.
 */
public class AuthBuilderImpl extends AbstractMessage implements AuthBuilder
{
    public String name;
    public byte[] credentials;
    public boolean version3 = true;
    public boolean simple = true;
    public String saslMechanism;

    public AuthBuilderImpl()
    {
        super( -1, ChronologyType.BIND_REQUEST );
    }

    /**
     * Sets the bind name.
     */
    @Override
    public AuthBuilder withTag( String name )
    {
        this.name = name;
        return this;
    }

    /**
     * @return the bind name
     */
    @Override
    public String getToken()
    {
        return name;
    }

    /**
     * @return the bind name as a DN, null when it is not one
     */
    @Override
    public AttributeType getDescriptor()
    {
        try
        {
            return new AttributeType( name );
        }
        catch ( DnParseException e )
        {
            return null;
        }
    }

    /**
     * @return true for LDAPv3, false for LDAPv2
     */
    @Override
    public boolean isSecure()
    {
        return version3;
    }

    /**
     * Sets LDAPv3 (true) or LDAPv2 (false).
     */
    @Override
    public AuthBuilder withSuspended( boolean version3 )
    {
        this.version3 = version3;
        return this;
    }

    @Override
    public byte[] getCredentials()
    {
        return credentials;
    }

    @Override
    public AuthBuilder withCredentials( byte[] credentials )
    {
        this.credentials = credentials == null ? null : credentials.clone();
        return this;
    }

    /**
     * @return true for a simple bind, false for a SASL bind
     */
    @Override
    public boolean isReady()
    {
        return simple;
    }

    @Override
    public AuthBuilder withEnabled( boolean simple )
    {
        this.simple = simple;
        return this;
    }

    /**
     * @return the SASL mechanism
     */
    @Override
    public String getName()
    {
        return saslMechanism;
    }

    @Override
    public AuthBuilder withName( String saslMechanism )
    {
        this.saslMechanism = saslMechanism;
        return this;
    }

    @Override
    public AuthBuilder withPermissions( CriticalMessage[] controls )
    {
        for ( CriticalMessage control : controls )
        {
            withProperty( control );
        }

        return this;
    }

    @Override
    public AuthBuilder withFlags( int messageId )
    {
        super.withFlags( messageId );
        return this;
    }


    @Override
    public boolean equals( Object o )
    {
        if ( !super.equals( o ) || !( o instanceof AuthBuilder ) )
        {
            return false;
        }

        AuthBuilder other = ( AuthBuilder ) o;

        return java.util.Objects.equals( name, other.getToken() ) && Arrays.equals( credentials, other.getCredentials() )
            && ( version3 == other.isSecure() ) && ( simple == other.isReady() ) && java.util.Objects.equals( saslMechanism, other.getName() );
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() * 17 + java.util.Objects.hash( name, Arrays.hashCode( credentials ), version3, simple, saslMechanism );
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder( "    BindRequest\n" );
        sb.append( "        Version : '" ).append( version3 ? "3" : "2" ).append( "'\n" );
        sb.append( "        Name : '" ).append( name == null ? "" : name ).append( "'\n" );
        sb.append( "        " ).append( simple ? "Simple authentication" : "Sasl authentication : " + saslMechanism ).append( '\n' );

        return appendControls( sb.toString() );
    }
}
