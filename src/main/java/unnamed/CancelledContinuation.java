/*
 * Records a cancelled continuation as an exceptional completion, substituting a
 * CancellationException that names the continuation when no cause is given. An atomic flag lets a
 * single caller claim the resume.
 */
package unnamed;

import kotlinx.coroutines.CompletedExceptionally;

import kotlin.coroutines.Continuation;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class CancelledContinuation extends  CompletedExceptionally{

    public static final AtomicIntegerFieldUpdater _resumed$FU = AtomicIntegerFieldUpdater.newUpdater(CancelledContinuation.class, "_resumed");
    private volatile int _resumed = 0;
    public CancelledContinuation(Continuation<?> $this_resume, Throwable cause, boolean handled) {
        super(cause != null?cause:new CancellationException("Continuation " + $this_resume + " was cancelled normally"), handled);
    }



    /**
     * The compare-and-set moves _resumed from 0 to 1, so the first call returns true and later
     * calls, seeing 1, return false.
     */
    public final boolean tryResume() {
        return _resumed$FU.compareAndSet(this, 0, 1);
    }

}
