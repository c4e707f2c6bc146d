package unnamed;

import kotlinx.coroutines.EventLoopImplBase;

/**
 * Helper class for wrapping thread related information.
 */
public final class ThreadWrapper extends EventLoopImplBase {

    //region Data Members
    //-------------------------------------------------------------------------------------------

    /** The java thread. */
    public final Thread thread;

    //-------------------------------------------------------------------------------------------
    //endregion


    //region Constructor
    //-------------------------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param thread    The thread to be wrapped.
     */
    public ThreadWrapper(Thread thread) {

        super();
        this.thread = thread;
    }

    //-------------------------------------------------------------------------------------------
    //endregion


    //region Getters and Setters
    //-------------------------------------------------------------------------------------------

    /**
     * @return The wrapped thread.
     */
    @Override
    public Thread getThread() {

        return this.thread;
    }

    //-------------------------------------------------------------------------------------------
    //endregion
}
