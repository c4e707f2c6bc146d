/*
 * Stands in for the Google client library's JSON factory (see UserInfoClient). The stand-in server answers
 * with no body, so there is nothing to parse.
 */
package unnamed;

public class DefaultJsonFactory {
}
