package unnamed;

/**
 * The result a timed operation delivers.
 */
public interface Outcome {
}
