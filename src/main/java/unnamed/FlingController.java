package unnamed;

public class FlingController {
    /**
     * Always false. applyFling forwards only its first value, with zero as the second.
     */
    public boolean isFlingEnabled() {
        return false;
    }

    public void applyFling(float f,
                           float f2,
                           float f3,
                           FlingScroller flingScroller) {
        flingScroller.fling(f, 0.0f);
    }
}
