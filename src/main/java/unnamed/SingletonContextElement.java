/*
 * A coroutine context element that is also its own key, so the shared INSTANCE can be put into a
 * context and looked up by itself. get, minusKey, fold and plus delegate to the standard Element
 * default implementations.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * A context element that serves as its own key.
 */
public final class SingletonContextElement implements CoroutineContext.Element, CoroutineContext.Key<SingletonContextElement> {
    @Override
    public 
		<E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
      return CoroutineContext.Element.DefaultImpls.get(this, key);
    }
	
	@Override
	public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
      return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }
	
	
    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
      return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }
	
	
	@Override
	public CoroutineContext plus(CoroutineContext context) {
      return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }
	
    @Override
    public CoroutineContext.Key<?> getKey() {
      // Returning this as the key lets get(INSTANCE) find this element and minusKey(INSTANCE)
      // remove it.
      return this;
    }
	
    public static final SingletonContextElement INSTANCE = new SingletonContextElement();
}
