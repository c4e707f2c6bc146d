package unnamed;

/**
 * A feature of a service that an API method needs the service to offer.
 */
public final class ApiFeature {

    private ApiFeature() {
    }
}
