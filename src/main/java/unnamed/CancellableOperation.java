/*
 * Operation base that keeps an active flag and an atomically replaceable cancel handle. A handle
 * is stored only while the operation is inactive, and cancelAndReset cancels that handle once and
 * then clears the flag.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import org.apache.http.client.utils.CloneUtils;

/**
 * Base class for an Operation with cancel support.
 */
public abstract class CancellableOperation extends HttpMessageBase
                implements OperationListener, Cloneable, OffsetHelperProvider {
    public final AtomicBoolean active = new AtomicBoolean(false);
    public final AtomicReference<Cancellable> cancelHandle = new AtomicReference<Cancellable>(null);

    @Override
    public Object clone() throws CloneNotSupportedException {
        CancellableOperation clone = (CancellableOperation) super.clone();
        // super.clone copies fields shallowly, so headerGroup and params are cloned separately
        // here.
        clone.headerGroup = CloneUtils.cloneObject(this.headerGroup);
        clone.params = CloneUtils.cloneObject(this.params);
        return clone;
    }

    @Override
    public boolean isActive() {
        return active.get();
    }

    @Override
    public void setCancelHandle(Cancellable handle) {
        if (!active.get()) {
            cancelHandle.set(handle);
        }
    }

    public void cancelAndReset() {
        // getAndSet(null) takes the handle away atomically, so two concurrent callers cannot both
        // cancel it.
        Cancellable handle = cancelHandle.getAndSet(null);
        if (handle != null) {
            handle.cancel();
        }
        active.set(false);
    }
}
