package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import java.util.Iterator;

/**
 * Passes the values of a {@link Iterable} on to {@link #emitAll(Iterator, Continuation)}.
 *
 * @param <T> The type of the values
 */

public abstract class IterableCollector<T> {

  public abstract Object emit(T value, Continuation<? super Unit> completion);
  /**
   * Emits each value of the iterator. May return the suspension marker.
   */
  public abstract Object emitAll(Iterator<? extends T> iterator, Continuation<? super Unit> completion);

  public final Object collect(Iterable<? extends T> flowsIterable, Continuation<? super Unit> completion) {
    Iterator<? extends T> iterator = flowsIterable.iterator();
    Object returnedObject = emitAll(iterator, completion);
    // The suspension marker is passed back unchanged so the caller suspends. Any other result
    // means every value was emitted, reported as Unit.
    if (returnedObject == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      return returnedObject;
    }
    return Unit.INSTANCE;
  }
}
