/*
 * An HTTP string entity whose body is the parameters encoded as a form string, using the given
 * charset or, when null, the default content charset.
 */
package unnamed;

import java.nio.charset.Charset;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class UrlEncodedFormEntity extends StringEntity {
  public UrlEncodedFormEntity(Iterable<? extends NameValuePair> parameters, Charset charset) {
    // The content type receives the charset exactly as passed, even when it is null.
    super(URLEncodedUtils.format(parameters, (charset != null) ? charset : HTTP.DEF_CONTENT_CHARSET),
          ContentType.create("application/x-www-form-urlencoded", charset));
  }
}
