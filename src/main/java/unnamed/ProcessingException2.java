/*
 * An unchecked exception with no fields; only the default no-argument constructor exists.
 */
package unnamed;

public class ProcessingException2 extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
