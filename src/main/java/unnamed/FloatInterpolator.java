/*
 * Interpolator base whose subclasses must also expose a current float value.
 */
package unnamed;

import android.view.animation.Interpolator;

public abstract class FloatInterpolator implements Interpolator {
    public abstract float getValue();
}
