package unnamed;

/**
 * Thrown by NodeFactory for a value of a type it can not wrap.
 */
public class UnsupportedValueException extends Exception {
}
