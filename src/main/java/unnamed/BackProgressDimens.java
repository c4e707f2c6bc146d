/*
 * Loads three dimension resources for back-progress scaling of a side container into final fields,
 * once, when the object is built.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;

/** Holds the maximum scale distances used for back progress on a side container. */
public class BackProgressDimens extends ViewMotionSpec<View> {
  public final float maxScaleXShrinkDistance;
  public final float maxScaleXGrowDistance;
  public final float maxScaleYDistance;

  /**
   * getDimension returns pixel values for the current display as floats; the fields are final, so
   * different resources need a new instance.
   */
  public BackProgressDimens(View view) {
    super(view);
    Resources res = view.getResources();
    maxScaleXShrinkDistance =
        res.getDimension(
            R.dimen.m3_back_progress_side_container_max_scale_x_distance_shrink);
    maxScaleXGrowDistance =
        res.getDimension(
            R.dimen.m3_back_progress_side_container_max_scale_x_distance_grow);
    maxScaleYDistance =
        res.getDimension(R.dimen.m3_back_progress_side_container_max_scale_y_distance);
  }
}
