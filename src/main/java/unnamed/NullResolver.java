/*
 * Supplies no user token for any HTTP context; the shared INSTANCE can be reused everywhere.
 */
package unnamed;

import org.apache.http.client.UserTokenHandler;
import org.apache.http.protocol.HttpContext;

public class NullResolver implements UserTokenHandler {
  public static final NullResolver INSTANCE = new NullResolver();

  @Override
  public Object getUserToken(HttpContext request) {
    return null;
  }
}
