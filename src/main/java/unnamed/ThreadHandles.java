/*
 * Wraps the calling thread in a new ThreadWrapper and returns it as a coroutine EventLoop.
 */
package unnamed;

import kotlinx.coroutines.EventLoop;

public final class ThreadHandles {
    public static final EventLoop forCurrentThread() {
        return new ThreadWrapper(Thread.currentThread());
    }
}
