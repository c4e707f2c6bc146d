/*
 * Parses a Content-Type header value into a combined type/subtype string and optional parameters,
 * and rebuilds the header text from them; the constructor rejects malformed input with
 * HeaderParseException.
 */
package unnamed;

import java.nio.charset.Charset;

public class ContentType {
  public String type;
  public ParameterList list;

  public ContentType(String s) throws HeaderParseException {
    HeaderTokenizer h = new HeaderTokenizer(s, TSPECIALS);
    HeaderTokenizer.Token tk;

    // First "type", which must be an atom
    tk = h.next();
    if (tk.getType() != -1) {
      throw new HeaderParseException();
    }
    type = tk.getValue();

    // Then "/" and the subtype, which the type keeps ("text/plain")
    tk = h.next();
    if (tk.getType() != '/') {
      throw new HeaderParseException();
    }
    tk = h.next();
    if (tk.getType() != -1) {
      throw new HeaderParseException();
    }
    // For input "text/plain; charset=utf-8" this yields "text/plain", and the rest is left for
    // ParameterList.
    type += "/" + tk.getValue();

    // Finally parameters, if any
    String rem = h.getRemainder();
    if (rem != null) list = new ParameterList(rem);
  }

  public String getType() {
    return type;
  }

  public String getParameter(String name) {
    if (list == null) return null;
    else return list.get(name);
  }

  /**
   * The charset parameter, or null when there is none.
   */
  public Charset getCharset() {
    String charset = getParameter("charset");
    if (charset == null) return null;
    try {
      // Both unsupported and illegal charset names throw subclasses of IllegalArgumentException,
      // so either case returns null.
      return Charset.forName(charset);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  public String toHeaderValue() {
    return toString();
  }

  public String toString() {
    if (type == null) return null;
    if (list == null) return type;

    StringBuffer sb = new StringBuffer(type);
    // The offset is the type length plus the 14-character header prefix, such as 24 for
    // text/plain, so format gets the column where the parameters would start in a full header
    // line.
    sb.append(list.format(sb.length() + "Content-Type: ".length()));
    return sb.toString();
  }

  private static final String TSPECIALS = "()<>@,;:\\\"\t []/?=";
}
