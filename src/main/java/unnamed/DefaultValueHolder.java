package unnamed;

/**
 * Base of holders of a default value.
 */
public class DefaultValueHolder {
}
