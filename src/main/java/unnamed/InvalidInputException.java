/*
 * Checked exception that carries nothing but a message string.
 */
package unnamed;

public class InvalidInputException extends Exception {
    private static final long serialVersionUID = 1;

    public InvalidInputException(String str) {
        super(str);
    }
}
