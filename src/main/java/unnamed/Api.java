package unnamed;

/**
 * A play-services API; its methods run against a connected client of it.
 */
public final class Api {

    private Api() {
    }

    /**
     * A client of an API that methods are executed against.
     */
    public interface ClientBase {
    }
}
