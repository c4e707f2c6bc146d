/*
 * Callbacks for the parts of a parsed URI: opening with a charset, scheme, host, path, query and
 * fragment, plus reset and close.
 */
package unnamed;

import java.net.URISyntaxException;

public interface UrlHandler {

    void onOpenUri(String value, String charset) throws URISyntaxException;

    void onScheme(String s);

    void onHost(String value);

    void onPath(String s);

    void onQuery(String s);

    void onFragment(String s);

    void onReset();

    void onClose();
}
