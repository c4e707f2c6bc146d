package unnamed;

import com.microsoft.identity.common.adal.internal.net.HttpWebRequest;
import com.microsoft.identity.common.adal.internal.net.IWebRequestHandler;

/**
 * Hands out the handler that sends a web request.
 */
public interface RequestHandlerProvider {

    IWebRequestHandler getInstance(HttpWebRequest request);
}
