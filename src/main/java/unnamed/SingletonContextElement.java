package unnamed;

/**
 * A context element that serves as its own key.
 */
public final class SingletonContextElement implements CompletableSink.ActionKind, CompletableSink.Key<SingletonContextElement> {
    /**
     * Every operation delegates to the shared default implementations, passing this element.
     */
    @Override
    public 
		<E extends CompletableSink.ActionKind> E get(CompletableSink.Key<E> key) {
      return CompletableSink.ActionKind.DefaultImpls.get(this, key);
    }
	
	@Override
	public CompletableSink minusKey(CompletableSink.Key<?> key) {
      return CompletableSink.ActionKind.DefaultImpls.minusKey(this, key);
    }
	
	
    @Override
    public <R> R fold(R initial, SuspendBlock<? super R, ? super CompletableSink.ActionKind, ? extends R> operation) {
      return CompletableSink.ActionKind.DefaultImpls.fold(this, initial, operation);
    }
	
	
	@Override
	public CompletableSink plus(CompletableSink context) {
      return CompletableSink.ActionKind.DefaultImpls.plus(this, context);
    }
	
    @Override
    public CompletableSink.Key<?> getKey() {
      return this;
    }
	
    public static final SingletonContextElement INSTANCE = new SingletonContextElement();
}
