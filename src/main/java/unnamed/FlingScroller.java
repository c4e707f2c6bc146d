package unnamed;

import com.google.android.material.shape.ShapePath;

/**
 * The library's ShapePath, with its start and end points read through getters from here.
 */
public class FlingScroller extends ShapePath {

  public float getStartX() {
    return startX;
  }

  public float getStartY() {
    return startY;
  }

  public float getEndX() {
    return endX;
  }

  public float getEndY() {
    return endY;
  }
}
