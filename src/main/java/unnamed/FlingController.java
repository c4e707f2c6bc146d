/*
 * A fling hook that always reports itself disabled. applyFling only draws a line to (f, 0) on the
 * given shape path and leaves f2 and f3 unused.
 */
package unnamed;

import com.google.android.material.shape.ShapePath;

public class FlingController {
    public boolean isFlingEnabled() {
        return false;
    }

    public void applyFling(float f,
                           float f2,
                           float f3,
                           ShapePath flingScroller) {
        flingScroller.lineTo(f, 0.0f);
    }
}
