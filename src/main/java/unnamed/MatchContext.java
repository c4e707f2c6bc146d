package unnamed;

/**
 * What a RequestMatcher matches a request against.
 */
public interface MatchContext {
}
