package unnamed;

/**
 * Holds a required key and delegates every other context operation to the interface defaults.
 */
public abstract class ContextElementBase implements CompletableSink.ActionKind {

    public final CompletableSink.Key<?> key;

    public ContextElementBase(CompletableSink.Key<?> key){
        // A null key is rejected at construction, so getKey never returns null.
        Preconditions2.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public CompletableSink plus(CompletableSink context) {
        return CompletableSink.ActionKind.DefaultImpls.plus(this,context);
    }

    @Override
    public <E extends CompletableSink.ActionKind> E get(CompletableSink.Key<E> key) {
        return CompletableSink.ActionKind.DefaultImpls.get(this,key);
    }

    @Override
    public CompletableSink.Key<?> getKey() {
        return key;
    }

    @Override
    public CompletableSink minusKey(CompletableSink.Key<?> key) {
        return CompletableSink.ActionKind.DefaultImpls.minusKey(this,key);
    }

    @Override
    public <R> R fold(R r, SuspendBlock<? super R, ? super CompletableSink.ActionKind, ? extends R> block) {
        return CompletableSink.ActionKind.DefaultImpls.fold(this,r,block);
    }
}
