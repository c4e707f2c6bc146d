package unnamed;

/**
 * Told when a node it listens to has its level.
 */
public interface LevelListener {
    void update( LevelListener node );
}
