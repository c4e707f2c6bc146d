package unnamed;

/**
 * The client of the store's update service: its calls hold the service's binding through the
 * connection, and release it when the service has answered (see UpdateCallbackHandler).
 */
public class Manager {
    public final ServiceConnectionManager connection;

    public Manager(ServiceConnectionManager connection) {
        this.connection = connection;
    }
}
