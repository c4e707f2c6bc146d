/*
 * Lets a subclass act as a single coroutine context element under a key fixed at construction.
 * plus, get, minusKey and fold all hand off to Kotlin's default Element implementations, so the
 * element combines with and is looked up in contexts like any built-in one. get returns this
 * element only when the requested key matches.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public abstract class ContextElementBase implements CoroutineContext.Element {

    public final CoroutineContext.Key<?> key;

    public ContextElementBase(CoroutineContext.Key<?> key){
        // Rejects a null key at once instead of failing later during a context lookup.
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this,context);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return CoroutineContext.Element.DefaultImpls.get(this,key);
    }

    @Override
    public CoroutineContext.Key<?> getKey() {
        return key;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this,key);
    }

    @Override
    public <R> R fold(R r, Function2<? super R, ? super CoroutineContext.Element, ? extends R> block) {
        return CoroutineContext.Element.DefaultImpls.fold(this,r,block);
    }
}
