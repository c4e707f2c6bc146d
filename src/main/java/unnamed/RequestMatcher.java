/*
 * Says whether a request builder matches, given a match context and a flag.
 */
package unnamed;

public interface RequestMatcher {
    boolean matches(RequestBuilder requestBuilder, MatchContext context, boolean flag);
}
