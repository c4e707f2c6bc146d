/*
 * A Filter3 that wraps an IssuerSerialSelector and takes equality, hashing and most matching from
 * it. The extra constructors build the selector from a name and a BigInteger, from seed bytes, or
 * from both, with null for any part not given. accept treats a SignerInformation differently: it
 * compares the signer id with this wrapper instead of asking the delegate.
 */
package unnamed;

import java.math.BigInteger;

public class KeyWrapper implements Filter3
{
	public IssuerSerialSelector delegate;

	public KeyWrapper(IssuerSerialSelector delegate)
	{
		this.delegate = delegate;
	}
    
	@Override
	public Object clone()
	{
		// The clone shares the same delegate instance.
		return new KeyWrapper(delegate);
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof KeyWrapper)
		{
			KeyWrapper other = (KeyWrapper)o;
			return this.delegate.equals(other.delegate);
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		return delegate.hashCode();
	}

	@Override
	public boolean accept(Object o)
	{
		if (o instanceof SignerInformation)
		{
			// A SignerInformation matches when its id equals this wrapper. Every other object is
			// judged by the delegate.
			return ((SignerInformation)o).getSignerId().equals(this);
		}
		return delegate.accept(o);
	}

    public KeyWrapper(byte[] seed) {
        this(null, null, seed);
    }

    public KeyWrapper(Name getName, BigInteger auth) {
        this(getName, auth, null);
    }

    public KeyWrapper(Name getName, BigInteger auth, byte[] seed) {
        this(new IssuerSerialSelector(getName, auth, seed));
    }

}
