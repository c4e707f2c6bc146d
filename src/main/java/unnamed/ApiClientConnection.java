package unnamed;

/**
 * The connection to an API client on which a remote call is executed.
 *
 * @param <O> the options of the API the client serves
 */
public interface ApiClientConnection<O> {
}
