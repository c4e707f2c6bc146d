/*
 * Linked node with a value, label and next link; constructor ignores its argument.
 */
package unnamed;

public class Token {

    public Object value;
    public String label;
    public Token next;

    public Token(TokenList template) {
    }

}
