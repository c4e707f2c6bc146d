/*
 * Keeps one EventLoop per thread in a thread-local. getEventLoop only reads the slot and may
 * return null. getOrCreateEventLoop fills an empty slot from ThreadHandles.forCurrentThread and
 * keeps it, and clearEventLoop empties the slot, so the next getOrCreateEventLoop call makes a new
 * loop.
 */
package unnamed;

import kotlinx.coroutines.EventLoop;
import kotlinx.coroutines.internal.ThreadLocalKt;

import kotlinx.coroutines.internal.Symbol;

public final class EventLoopHolder {
    public static final EventLoopHolder INSTANCE_0 = new EventLoopHolder();
    public static final ThreadLocal<EventLoop> threadLocalEventLoop = ThreadLocalKt.commonThreadLocal(new Symbol("ThreadLocalEventLoop"));

    public final EventLoop getEventLoop() {
        return threadLocalEventLoop.get();
    }

    public final EventLoop getOrCreateEventLoop() {
        EventLoop threadLockHandle = threadLocalEventLoop.get();
        if (threadLockHandle == null) {
            threadLockHandle = ThreadHandles.forCurrentThread();
            threadLocalEventLoop.set(threadLockHandle);
        }
        return threadLockHandle;
    }

    public final void clearEventLoop() {
        threadLocalEventLoop.set(null);
    }

    public final void setEventLoop(EventLoop threadLockHandle) {
        threadLocalEventLoop.set(threadLockHandle);
    }
}
