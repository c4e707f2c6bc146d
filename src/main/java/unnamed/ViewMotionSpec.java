/*
 * Resolves a view's theme motion settings, one easing interpolator and three durations, once at
 * construction, so that subclasses animating that view share them.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.google.android.material.motion.MotionUtils;

public abstract class ViewMotionSpec<V extends View> {

  public final V view;

  public final TimeInterpolator interpolator;

  public final int mediumDuration;

  public final int shortDuration;

  public final int shortDuration2;

  public ViewMotionSpec(V view) {
    this.view = view;
    Context context = view.getContext();
    // Each value comes from a theme attribute of the view's context, with a fallback used when the
    // attribute is unset. The interpolator falls back to a cubic curve with control points (0,0)
    // and (0,1); the durations fall back to 300, 150 and 100 ms.
    interpolator = MotionUtils.resolveThemeInterpolator(
        context,
        R.attr.motionEasingStandardDecelerateInterpolator,
        PathInterpolatorCompat.create(0f, 0f, .0f, 1f));
    mediumDuration =
        MotionUtils.resolveThemeDuration(context, R.attr.motionDurationMedium2, 300);
    shortDuration = MotionUtils.resolveThemeDuration(context, R.attr.motionDurationShort3, 150);
    shortDuration2 = MotionUtils.resolveThemeDuration(context, R.attr.motionDurationShort2, 100);
  }
}
