package unnamed;

/**
 * The form host auth passwords are stored in (see AccountConfig): StringConverter's encoding.
 */
public class PasswordCipher {

    public static String encrypt(String password) {
        return StringConverter.encode(password);
    }
}
