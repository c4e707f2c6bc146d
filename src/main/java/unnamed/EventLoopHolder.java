package unnamed;

public final class EventLoopHolder {
    public static final EventLoopHolder INSTANCE_0 = new EventLoopHolder();
    /**
     * Holds one value per thread. A thread only ever sees the handle that it set or created
     * itself.
     */
    public static final ThreadLocal<ThreadLockHandle> threadLocalEventLoop = ThreadLocals.createThreadLocal(new LockOwner("ThreadLocalEventLoop"));

    public final ThreadLockHandle getEventLoop() {
        return threadLocalEventLoop.get();
    }

    /**
     * Creates and stores a handle on the first call from a thread. Later calls on that same thread
     * return the same handle.
     */
    public final ThreadLockHandle getOrCreateEventLoop() {
        ThreadLockHandle threadLockHandle = threadLocalEventLoop.get();
        if (threadLockHandle == null) {
            threadLockHandle = ThreadLockHandles.forCurrentThread();
            threadLocalEventLoop.set(threadLockHandle);
        }
        return threadLockHandle;
    }

    /**
     * Clears only the calling thread's entry.
     */
    public final void clearEventLoop() {
        threadLocalEventLoop.set(null);
    }

    public final void setEventLoop(ThreadLockHandle threadLockHandle) {
        threadLocalEventLoop.set(threadLockHandle);
    }
}
