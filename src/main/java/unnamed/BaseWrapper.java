/*
 * Wraps another response: queries go straight to the wrapped one, and the with* setters change it
 * but return the wrapper, so chained calls stay on the wrapper. The codec and delegate are fixed
 * when it is built.
 */
package unnamed;

import java.util.Map;

/**
 * Wraps an extended response to give it its encoded value; every other call goes to the
 * wrapped response.
 */
public abstract class BaseWrapper<E extends PasswordModifyResponse> implements PasswordModifyResponse
{
    public final Codec codec;
    public final E delegate;

    /** The encoded response value, worked out once */
    public byte[] encoded;

    protected BaseWrapper( Codec codec, E delegate )
    {
        this.codec = codec;
        this.delegate = delegate;
    }

    public E getDelegate()
    {
        return delegate;
    }

    public Codec getCodec()
    {
        return codec;
    }

    @Override
    public ViewState getLdapResult()
    {
        return delegate.getLdapResult();
    }

    @Override
    public Settings withFlags( int messageId )
    {
        // The delegate's own return value is dropped, so withFlags(1).withProperty(c) still
        // reaches the delegate through this wrapper.
        delegate.withFlags( messageId );
        return this;
    }

    @Override
    public Settings withProperty( CriticalMessage control )
    {
        delegate.withProperty( control );
        return this;
    }

    @Override
    public ChronologyType getType()
    {
        return delegate.getType();
    }

    @Override
    public int getFlags()
    {
        return delegate.getFlags();
    }

    @Override
    public Map<String, CriticalMessage> getProperties()
    {
        return delegate.getProperties();
    }

    @Override
    public String toString()
    {
        // Only the delegate's text is shown; the wrapper adds nothing.
        return delegate.toString();
    }
}
