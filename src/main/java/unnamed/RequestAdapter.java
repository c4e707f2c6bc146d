/*
 * Adds nothing to LevelNotifier; it only passes the LevelRun to its constructor.
 */
package unnamed;

public class RequestAdapter extends LevelNotifier {

    public RequestAdapter(
            final LevelRun serialConformer
    ) {
        super(serialConformer);

    }
}
