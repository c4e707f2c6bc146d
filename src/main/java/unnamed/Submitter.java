package unnamed;

/**
 * Submits work described by a context and returns a Promise with no result value.
 */
public interface Submitter {
    Promise<Void> submit(final SubmitContext submitContext);
}
