package unnamed;

/**
 * A run of level nodes along one orientation; subclasses say which.
 */
public abstract class LevelRun {
}
