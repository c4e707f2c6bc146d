package unnamed;

/**
 * A client bound to a play-services service.
 */
public abstract class ServiceClient {
}
