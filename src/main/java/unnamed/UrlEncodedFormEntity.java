package unnamed;

import java.nio.charset.Charset;

public class UrlEncodedFormEntity extends StringContentEntity {
  public UrlEncodedFormEntity(Iterable<? extends NameValuePair2> parameters, Charset charset) {
    // A null charset falls back to the default content charset for encoding the parameters.
    super(UrlEncodingUtils.format(parameters, (charset != null) ? charset : HttpCharsets.DEFAULT_CONTENT_CHARSET),
          ContentTypes.create("application/x-www-form-urlencoded", charset));
  }
}
