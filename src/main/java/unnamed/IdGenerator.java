package unnamed;

import java.security.SecureRandom;

/**
 * Random ids, e.g. the Content-IDs of inline images.
 */
public final class IdGenerator {
    public static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    public static final SecureRandom RANDOM = new SecureRandom();

    /**
     * @return length random letters and digits
     */
    public static String randomId(int length) {
        StringBuilder id = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            id.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        return id.toString();
    }
}
