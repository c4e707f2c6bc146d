/*
 * Wraps a View for back-progress motion through ViewMotionSpec and reads two maximum scale
 * distances from dimension resources once, at construction.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;

public class BackProgressContainer extends ViewMotionSpec<View> {
  public final float maxScaleXDistance;
  public final float maxScaleYDistance;

  public BackProgressContainer(View view) {
    super(view);

    // getDimension returns each value in pixels for the view's current display metrics.
    Resources resources = view.getResources();
    maxScaleXDistance = resources.getDimension(R.dimen.m3_back_progress_bottom_container_max_scale_x_distance);
    maxScaleYDistance = resources.getDimension(R.dimen.m3_back_progress_bottom_container_max_scale_y_distance);
  }
}
