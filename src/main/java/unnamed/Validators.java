package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class Validators {

    /**
     * Tests that a given string is an allowable name: it must not be empty,
     * must be 1 to 100 characters long, must begin and end with an ASCII
     * letter or digit, and may contain letters, digits, '_', '.' and '|'
     * in between.
     */
    public static void requireValidName(final String name,
                                        final String errorMessage
    ) {
        // Running this check first makes a null name throw IllegalArgumentException instead of
        // failing inside matches.
        requireNotEmpty(name, errorMessage);
        // Inside the class, '|' is a literal pipe. For example, "a" and "a.b" pass, "a_" fails
        // because it ends with '_', and a 101-character name fails.
        final String regex = "^[a-zA-Z0-9](([a-zA-Z0-9|_|\\.]){0,98}[a-zA-Z0-9])?$";

        if (! name.matches(regex)) {

            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Checks that the part after the last '-' equals the checksum of the part
     * before it, and returns the whole string.
     *
     * @throws IllegalArgumentException if the string is empty, has no suffix or the checksum differs
     */
    public static String requireValidChecksumSuffix(
            final String applicationKey,
            final String errorMessage
    ) {
        requireNotEmpty(applicationKey, errorMessage);

        // Only the last dash splits the string, so earlier dashes count as part of the checked
        // prefix. A string with no dash, or ending in a dash, is rejected.
        final int dash = applicationKey.lastIndexOf("-");
        if (dash == -1 || dash + 1 == applicationKey.length()) {
            throw new IllegalArgumentException(errorMessage);
        }
        final String checksum = applicationKey.substring(dash + 1);
        // The comparison is between strings, so a suffix with leading zeros fails. For example,
        // "ab-257" passes because the checksum of "ab" is 257.
        final String keyChecksum = digitSumChecksum(
                applicationKey.substring(0, dash < 0 ? 0 : dash));
        if (!checksum.equals(keyChecksum)) {
            throw new IllegalArgumentException(errorMessage);
        }

        return applicationKey;
    }

    /**
     * Computes a checksum of a string from its character codes.
     *
     * @param number the string to checksum
     * @return the checksum as a decimal string
     */
    public static String digitSumChecksum(final String number) {
        // Odd character codes are added unchanged. Each even code is doubled, and the character
        // codes of that result's decimal digits are added. For "ab", 'a' gives 97, and 'b' (98)
        // becomes 196, which adds '1'+'9'+'6' = 49+57+54 = 160, for a total of 257.
        final char[] num = number.toCharArray();
        int checksum = 0;

        List<Integer> oddNumList = new ArrayList<>();
        List<Integer> evenNumList = new ArrayList<>();

        // Splits character codes into even and odd lists by their parity
        for (int i = 0; i < num.length; i++) {
            // The char widens to its UTF-16 code value, which decides its parity.
            int d = (num[i]);
            if (d % 2 == 0) {
                evenNumList.add(d);
            } else {
                oddNumList.add(d);
            }
        }

        int evenSum = 0;
        for (int c : oddNumList) {
            evenSum += c;
        }

        // Doubles each even code and adds the character codes of its decimal digits
        int addUp = 0;
        for (Integer count : evenNumList) {
            count = count * 2;
            String strdigit = String.valueOf(count); // Converts integer into String to use
            // charAt
            for (int a = 0; a < strdigit.length(); a++) {
                char b = strdigit.charAt(a);
                // This adds the digit character's code, not its value, so '1' adds 49.
                addUp = addUp + b;
            }
            evenSum = evenSum + addUp;
            addUp = 0;
        }

        checksum = evenSum;

        // Turns checksum back into string and returns it
        String s = String.valueOf(checksum);
        return s;
    }

    /**
     * Ensures the truth of an expression involving one or more parameters to the calling method.
     *
     * @param expression a boolean expression
     * @param errorMessage the exception message should the check fail
     * @throws IllegalArgumentException if <code>expression</code> is false
     */
    public static void checkArgument(final boolean expression,
                                     final String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }


    /**
     * Check that a reference is not null.
     *
     * @param errorMessage argument that will be included in any thrown exception for diagnosing
     * {@code null}
     * @return the validated object reference
     * @throws IllegalArgumentException if the reference is {@code null}
     */
    public static <T> T requireNonNull(final T reference, final String errorMessage) {
        if (reference == null) {
            throw new IllegalArgumentException(errorMessage);
        }

        return reference;
    }

    /**
     * Check that a String is not null or empty.
     *
     * @param errorMessage argument that will be included in any thrown exception for diagnosing
     * {@code null} or empty string
     * @return the validated object reference
     * @throws IllegalArgumentException if the specified string is {@code null} or empty
     */
    public static String requireNotEmpty(
            final String s,
            final String errorMessage
    ) {
        if (s == null || s.isEmpty()) {
            throw new IllegalArgumentException(errorMessage);
        }

        return s;
    }
}
