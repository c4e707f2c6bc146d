package unnamed;

import android.graphics.RectF;

public interface BoundsConsumer {
    /**
     * Apply the bounds provided as the boundaries for this object.
     *
     * @param bounds A RectF describing the boundaries for this object
     */
    public void applyBounds(RectF bounds);
}
