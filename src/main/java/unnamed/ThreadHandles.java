package unnamed;

public final class ThreadHandles {
    /**
     * Every call makes a new wrapper bound to the calling thread.
     */
    public static final ThreadLockHandle forCurrentThread() {
        return new ThreadWrapper(Thread.currentThread());
    }
}
