package unnamed;

import android.view.View;

/**
 * Applies values from a {@link ValueSpline} to a view.
 */
public abstract class RotationAnimation extends ValueSpline {

    public abstract void applyValue(View view, float value);

    /**
     * Rotation that can follow the direction of a path.
     */
    public static class Rotation extends RotationAnimation {
        /**
         * This does nothing; rotation is applied only through rotateToward.
         */
        @Override
        public void applyValue(View target, float value) {
        }

        // Rotates the view to the spline value plus the angle of the direction (xi, yi).
        public void rotateToward(View target, float value, double xi, double yi) {
            // atan2 takes y first. For example, xi=0 and yi=1 adds 90 degrees to the spline value.
            target.setRotation(valueAt(value)
                    + (float) Math.toDegrees(Math.atan2(yi, xi)));
        }
    }


}
