package unnamed;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * Generates syntactically valid tokens.
 */
public final class TokenGenerator {

  public static final SecureRandom random = new SecureRandom();

  /**
   * Generates and returns a syntactically valid token.
   * @return The newly generated token.
   */
  public static String generateToken() {
    // 16 random bytes encode to 22 characters, using the URL-safe alphabet with no '=' padding and
    // no line breaks.
    final byte[] bytes = new byte[16];
    random.nextBytes(bytes);
    return Base64.encodeToString(bytes,
        Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
  }

}
