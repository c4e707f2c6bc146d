/*
 * Single shared handle whose dispose does nothing, whose handles returns false for every cause,
 * and whose toString gives a fixed name.
 */
package unnamed;

import kotlinx.coroutines.DisposableHandle;

/**
 * A handle whose disposal does nothing.
 */
public final class NonDisposableHandle implements DisposableHandle, CauseHandler {

    /**
     * Shared instance.
     */
    public static final NonDisposableHandle INSTANCE;
    static {
        // Created once, when the class loads.
        INSTANCE = new NonDisposableHandle();
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean handles(Throwable cause) {
        return false;
    }

    @Override
    public String toString() {
        return "NonDisposableHandle";
    }
}
