package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializable connection settings made of a url, a request source, credentials, headers, values
 * and flags.
 */
public abstract class ConnectionSettings implements Serializable {

  public boolean enabled = true;

  public boolean secure = false;

  public String url;

  public String username;

  public RequestSource scheme;

  public String domain;

  public Map<String, List<String>> headers;

  public boolean verified = false;

  public List<String> values;

  public int hashValue;

  /**
   * Changing this value makes previously serialized instances fail to deserialize.
   */
  private static final long serialVersionUID = 2L;

  public ConnectionSettings(RequestSource protocol, String theUrl) {
    scheme = protocol;

    url = theUrl;

    // headers and values start empty rather than null; username and domain stay null until
    // assigned.
    headers = new HashMap<String, List<String>>();
    values = new ArrayList<String>();
  }

  /**
   * Tests for the equality of two strings, but reacts gracefully to the possibility that either of
   * the strings is null.
   */
  public boolean equalsNullSafe(String arg, String arg2) {
    // Two nulls count as equal; a null and a non-null value do not.
    return arg == null ? arg2 == null : arg.equals(arg2);
  }

  public String getUsername() {
    return username;
  }

  public Map<String, List<String>> getHeaders() {
    return headers;
  }

  /**
   * Overriding equals to compare nest components.
   *
   * @param obj instance to be compared.
   * @return true if both object are equal, otherwise false.
   */
  @Override
  public boolean equals(Object obj) {

    if (this == obj) {
      return true;
    }

    if (!(obj instanceof ConnectionSettings)) {
      return false;
    }

    ConnectionSettings other = (ConnectionSettings) obj;
    if (!equalsNullSafe(url, other.url)) {
      return false;
    }

    if (values == null) {
      if (other.values != null) {
        return false;
      }
    } else {
      if (other.values == null) {
        return false;
      } else {
        // Checks only that each of this list's values appears in the other list; the other list's
        // extra entries and duplicate counts are not compared.
        int valuesMatchNum = 0;
        for (String currentValue : values) {
          if (other.values.contains(currentValue)) {
            valuesMatchNum++;
          } else {
            return false;
          }
        }
        if (valuesMatchNum != values.size()) {
          return false;
        }
      }
    }

    // Domain and username are compared ignoring case; url is compared exactly.
    if (domain == null) {
      if (other.domain != null) {
        return false;
      }
    } else if (!domain.equalsIgnoreCase(other.domain)) {
      return false;
    }

    // Compared by reference, so two distinct but equivalent RequestSource instances are unequal.
    if (scheme != other.scheme) {
      return false;
    }

    if (headers != null) {
      if (other.headers == null) {
        return false;
      } else {
        // Only this map's keys are checked, and for each key only the list sizes are compared, not
        // their contents.
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
          String key = entry.getKey();
          if (!other.headers.containsKey(key)) {
            return false;
          } else {
            List<String> value = entry.getValue();
            List<String> otherValue = other.headers.get(key);

            if (value != null) {
              if (otherValue == null) {
                return false;
              } else {
                if (value.size() != otherValue.size()) {
                  return false;
                }
              }
            } else {
              if (otherValue != null) {
                return false;
              }
            }
          }
        }
      }
    } else if (other.headers != null) {
      return false;
    }

    if (enabled != other.enabled) {
      return false;
    }

    if (verified != other.verified) {
      return false;
    }

    if (secure != other.secure) {
      return false;
    }

    if (username == null) {
      return other.username == null;
    } else {
      return (username.equalsIgnoreCase(other.username));
    }
  }

  /** Returns the url. */
  public String getUrl() {
    return url;
  }

  /**
   * Computes a hash code for this object.
   *
   * @return integer value of the hash code.
   */
  @Override
  public final int hashCode() {
    // Returns the stored hashValue, which equals does not compare; it stays 0 until assigned.
    return this.hashValue;
  }
}
