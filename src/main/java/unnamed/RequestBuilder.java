package unnamed;

/**
 * A request being built, as a RequestMatcher sees it.
 */
public interface RequestBuilder {
}
