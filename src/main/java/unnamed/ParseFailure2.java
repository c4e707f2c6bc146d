/*
 * Checked exception that carries only a message, handed to Exception unchanged.
 */
package unnamed;

public class ParseFailure2 extends Exception {
  public ParseFailure2(String message) {
    super(message);
  }
}
