package unnamed;

/**
 * Base class for delegates that wrap an implementation object and keep their
 * own element built from the implementation's view state.
 */
public abstract class BaseDelegate<M extends CodecBase> extends Record<M> implements CodecBase {
	public LdapResultDecorator element;
	
	/**
	 * creates the delegate
	 * 
	 * @param model model passed to the base class and to the element
	 * @param impl the implementation object referenced by this implementation.
	 */
	public BaseDelegate(final Codec model, final M impl) {
		super(model, impl);
		this.element = new LdapResultDecorator(model, impl.getLdapResult());
	}
	
	public void setElement(final LdapResultDecorator elemNew) {
		this.element = elemNew;
	}
	
	@Override
	public ViewState getLdapResult() {
		return this.element;
	}
}
