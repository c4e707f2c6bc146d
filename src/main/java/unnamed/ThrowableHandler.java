/*
 * Base for handlers that are both lock-free list nodes and Throwable-to-Unit transforms.
 */
package unnamed;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

import kotlin.Unit;

public abstract class ThrowableHandler extends LockFreeLinkedListNode implements ValueTransform<Throwable, Unit> {
    public abstract void invoke2(Throwable th);
}
