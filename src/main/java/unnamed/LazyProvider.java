package unnamed;

public class LazyProvider implements RequestHandlerProvider {
    /**
     * Volatile so other threads never see a half-built handler through the unlocked check.
     */
    public volatile RequestHandler instance;
    @Override
    public RequestHandler getInstance(Request request) {
        // Lazily creates the shared instance.
        if (instance == null) {
            synchronized (LazyProvider.this) {
                // Checked again under the lock so only one handler is ever created.
                if (instance == null) {
                    instance = new DefaultRequestHandler();
                }
            }
        }
        return instance;
    }
}
