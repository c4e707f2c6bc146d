/*
 * Turns a stream of motion events on one axis into flings on a DifferentialMotionFlingTarget. On
 * each event it refreshes the minimum and maximum fling velocities when the source, device or axis
 * changes. It then feeds the event to a lazily obtained VelocityTracker and scales the velocity by
 * the target's scroll factor. A change of state or of direction stops any running fling, and a
 * clamped fling starts when the speed reaches the minimum. Limit and velocity computation are
 * pluggable; the defaults use ViewConfigurationCompat and VelocityTrackerCompat.
 */
package unnamed;

import androidx.core.view.DifferentialMotionFlingTarget;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewConfigurationCompat;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class VelocityScroller {
    public final Context context;
    public final DifferentialMotionFlingTarget scrollStrategy;
    /**
     * Obtained on first use, and recycled and nulled whenever the minimum limit is
     * Integer.MAX_VALUE.
     */
    public VelocityTracker velocityTracker;
    /**
     * Velocity of the last fling started, or 0 if the target declined it. Its sign is compared
     * with each new velocity to detect a reversal.
     */
    public float velocity;
    /**
     * The -1 starting values cannot match a real event, so the first event always computes the
     * limits.
     */
    public int lastAxis = -1;
    public int lastSource = -1;
    public int lastDeviceId = -1;
    // [0]: minimum velocity, [1]: maximum velocity
    public final int[] limits;
    public final LimitsCalculator limitsCalculator;
    public final VelocityCalculator velocityCalculator;

    public VelocityScroller(Context context, DifferentialMotionFlingTarget scrollStrategy) {
        this(
                context,
                scrollStrategy,
                (Context context2,
                 int[] limits,
                 MotionEvent motionEvent,
                 int axis) -> calculateDefaultLimits(context2, limits, motionEvent, axis),
                (velocityTracker, motionEvent, axis) -> calculateDefaultVelocity(velocityTracker, motionEvent, axis));
    }

    public static void calculateDefaultLimits(Context context,
                                              int[] limits,
                                              MotionEvent motionEvent,
                                              int axis) {
        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        limits[0] = ViewConfigurationCompat.getScaledMinimumFlingVelocity(context, viewConfig, motionEvent.getDeviceId(), axis, motionEvent.getSource());
        limits[1] = ViewConfigurationCompat.getScaledMaximumFlingVelocity(context, viewConfig, motionEvent.getDeviceId(), axis, motionEvent.getSource());
    }

    public static float calculateDefaultVelocity(VelocityTracker velocityTracker,
                                                 MotionEvent motionEvent,
                                                 int axis) {
        VelocityTrackerCompat.addMovement(velocityTracker, motionEvent);
        // A unit of 1000 makes the tracker report velocity per second.
        VelocityTrackerCompat.computeCurrentVelocity(velocityTracker, 1000);
        return VelocityTrackerCompat.getAxisVelocity(velocityTracker, axis);
    }

    public VelocityScroller(Context context,
                            DifferentialMotionFlingTarget scrollStrategy,
                            LimitsCalculator limitsCalculator,
                            VelocityCalculator velocityCalculator) {
        // Starts at the Integer.MAX_VALUE sentinel, so no fling happens until a calculator writes
        // real limits.
        this.limits = new int[]{Integer.MAX_VALUE, 0};
        this.context = context;
        this.scrollStrategy = scrollStrategy;
        this.limitsCalculator = limitsCalculator;
        this.velocityCalculator = velocityCalculator;
    }

    // Recomputes the limits when source, device or axis changed; returns whether they did
    public final boolean updateState(MotionEvent motionEvent,
                                     int axis) {
        int source = motionEvent.getSource();
        int deviceId = motionEvent.getDeviceId();
        if (this.lastSource == source
                && this.lastDeviceId == deviceId
                && this.lastAxis == axis) {
            return false;
        }
        // The calculator writes into the shared limits array in place, and the remembered source,
        // device and axis are updated only after it returns.
        this.limitsCalculator.calculateLimits(this.context, this.limits, motionEvent, axis);
        this.lastSource = source;
        this.lastDeviceId = deviceId;
        this.lastAxis = axis;
        return true;
    }

    /**
     * {@link VelocityScroller#onMotionEvent} の中から使う
     */
    public final float computeVelocity(MotionEvent motionEvent, int axis) {
        // The tracker is kept across events so velocity builds up from the whole gesture.
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        return this.velocityCalculator.calculateVelocity(this.velocityTracker, motionEvent, axis);
    }

    public void onMotionEvent(MotionEvent motionEvent,
                              int axis) {
        boolean updateState = updateState(motionEvent, axis);
        // A minimum of Integer.MAX_VALUE is treated as no fling possible: the tracker is released
        // and the event dropped, while the limits stay cached for this source and axis.
        if (this.limits[0] == Integer.MAX_VALUE) {
            if (this.velocityTracker != null) {
                this.velocityTracker.recycle();
                this.velocityTracker = null;
            }
            return;
        }
        // 速度をトラックさせる
        float computeVelocity = computeVelocity(motionEvent, axis) * this.scrollStrategy.getScaledScrollFactor();
        float signum = Math.signum(computeVelocity);
        // A new sign different from the stored one stops the fling; for example, 500 followed by
        // -300 stops it. A zero new velocity never counts as a reversal, but a stored 0 makes any
        // nonzero velocity stop it.
        if (updateState || (signum != Math.signum(this.velocity) && signum != 0.0f)) {
            this.scrollStrategy.stopDifferentialMotionFling();
        }
        // Below the minimum, no new fling starts and the stored velocity keeps its old value for
        // the next sign check.
        if (Math.abs(computeVelocity) < this.limits[0]) {
            return;
        }
        // Clamps into [-max, max]; with a maximum of 8000, both 12000 and -12000 are cut to 8000
        // in magnitude, keeping their signs.
        float max = Math.max((float)(-this.limits[1]), Math.min(computeVelocity, (float)this.limits[1]));
        // Storing 0 when the target refuses means the next nonzero velocity is seen as a direction
        // change.
        this.velocity = this.scrollStrategy.startDifferentialMotionFling(max) ? max : 0.0f;
    }

    /**
     * Limitを管理していきます
     */
    public interface LimitsCalculator {
        /**
         * Implementations write the minimum into index 0 and the maximum into index 1 of the array
         * they receive.
         */
        void calculateLimits(
                Context context,
                int[] intArray,
                MotionEvent motionEvent,
                int axis);
    }

    /**
     * Receives the scroller's own tracker and returns the axis velocity after the event has been
     * added.
     */
    public interface VelocityCalculator {
        float calculateVelocity(VelocityTracker velocityTracker,
                                MotionEvent motionEvent,
                                int axis);
    }
}
