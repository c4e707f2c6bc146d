package unnamed;

public final class UnconfinedDispatcher extends Dispatcher {
    public static final UnconfinedDispatcher INSTANCE = new UnconfinedDispatcher();

    @Override
    public void dispatch(DispatchContext context, Runnable block) {
        YieldContext yieldContext = context.get(YieldContext.KEY);
        if (yieldContext == null) {
            throw new UnsupportedOperationException("Dispatchers.Unconfined.dispatch function can only be used by the yield function. If you wrap Unconfined dispatcher in your code, make sure you properly delegate isDispatchNeeded and dispatch calls.");
        }
        yieldContext.dispatchedUnconfined = true;
    }

    @Override
    public boolean isDispatchNeeded(DispatchContext context) {
        // Always false, so callers run blocks in place rather than dispatching them.
        return false;
    }

    @Override
    public Dispatcher limitedParallelism(int parallelism) {
        throw new UnsupportedOperationException("limitedParallelism is not supported for Dispatchers.Unconfined");
    }

    @Override
    public String toString() {
        return "Dispatchers.Unconfined";
    }
}
