package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a run that gets its value (a level) once; listeners hear when it does.
 */
public abstract class LevelNode {

    public enum Type {
        HORIZONTAL_DIMENSION,
        VERTICAL_DIMENSION
    }

    public final LevelRun run;
    public Type type;
    public int value;
    public boolean resolved;
    public List<LevelListener> listeners = new ArrayList<>();

    public LevelNode( LevelRun run ) {
        this.run = run;
    }

    public abstract void setLevel( int lev );
}
