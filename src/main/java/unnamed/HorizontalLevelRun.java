package unnamed;

/**
 * The run along the horizontal orientation.
 */
public class HorizontalLevelRun extends LevelRun {
}
