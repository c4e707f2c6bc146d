/*
 * Maps each user verification requirement to its lower-case protocol string both ways: toString
 * gives the string and fromString looks it up.
 */
package unnamed;

/**
 * Whether the authenticator must verify the user, by its protocol string.
 */
public enum UserVerification {
    REQUIRED("required"),
    PREFERRED("preferred"),
    DISCOURAGED("discouraged");

    private final String value;

    UserVerification(String value) {
        this.value = value;
    }

    /**
     * Compares case-sensitively against every constant; null or unknown text, such as "Required",
     * throws rather than returning null.
     */
    public static UserVerification fromString(String value) throws UnsupportedUserVerificationException {
        for (UserVerification requirement : values()) {
            if (requirement.value.equals(value)) {
                return requirement;
            }
        }
        throw new UnsupportedUserVerificationException(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
