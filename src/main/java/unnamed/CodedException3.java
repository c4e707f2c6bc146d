/*
 * CodedException subclass that only passes an integer code to its parent.
 */
package unnamed;

public class CodedException3 extends CodedException {
    public CodedException3(int code) {
        super(code);
    }
}
