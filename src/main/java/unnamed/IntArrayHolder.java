package unnamed;

/**
 * A length of time in milliseconds.
 */
public interface IntArrayHolder {

    long getValue();
}
