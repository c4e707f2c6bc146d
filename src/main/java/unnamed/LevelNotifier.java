/*
 * Level node for one dimension of a run; its type is horizontal when the run is a
 * HorizontalLevelRun and vertical for any other run. Its level can be set only once.
 */
package unnamed;

public class LevelNotifier extends LevelNode {

    public int mode;

    public LevelNotifier( LevelRun t ) {
        super( t );
        if (t instanceof HorizontalLevelRun) {
            type = LevelNode.Type.HORIZONTAL_DIMENSION;
        }
        else {
            type = LevelNode.Type.VERTICAL_DIMENSION;
        }
    }

    @Override
    public void setLevel( int lev ) {
        // Calls after the first are ignored, so each listener is notified at most once. The
        // listener is passed to its own update method.
        if (resolved) {
            return;
        }
        resolved = true;
        value = lev;
        for (LevelListener listener : listeners) {
            listener.update( listener );
        }
    }
}
