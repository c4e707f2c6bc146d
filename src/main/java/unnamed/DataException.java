/*
 * An unchecked exception that declares no fields or constructors of its own.
 */
package unnamed;

public class DataException extends RuntimeException {

}
