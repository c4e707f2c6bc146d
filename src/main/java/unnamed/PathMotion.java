package unnamed;

import android.graphics.Path;

/**
 * The path a transition moves a view along between two points.
 */
public abstract class PathMotion {
    public abstract Path getPath(float startX, float startY, float endX, float endY);
}
