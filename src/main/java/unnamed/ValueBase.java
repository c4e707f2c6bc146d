package unnamed;

/**
 * Base of value wrappers.
 */
public class ValueBase {
}
