/*
 * Hands the context and resume target to AbstractDelegate and also keeps the target in a public
 * field.
 */
package unnamed;

public class DelegatingContinuation extends AbstractDelegate<Delegate> implements Delegate {
    public Delegate delegate;

    public DelegatingContinuation(Codec context, Delegate resumeWith) {
        super(context, resumeWith);
        this.delegate = resumeWith;
    }
}
