/*
 * Holds a shape's corner treatments, corner sizes and edges in three arrays and returns each
 * element through a named getter. The arrays are stored as passed, not copied, so later changes by
 * the caller show through.
 */
package unnamed;

import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;

/**
 * A shape's four corners, each a treatment with its size, and its four edges. Corners are given
 * top-left, top-right, bottom-right, bottom-left; edges left, top, right, bottom.
 */
public class ShapeModel {

  public final CornerTreatment[] corners;
  public final CornerSize[] cornerSizes;
  public final FlingController[] edges;

  /**
   * Each array needs at least four elements, in the order given in the class comment. With a
   * shorter array, the getters for the missing positions throw ArrayIndexOutOfBoundsException.
   */
  public ShapeModel(CornerTreatment[] corners, CornerSize[] cornerSizes, FlingController[] edges) {
    this.corners = corners;
    this.cornerSizes = cornerSizes;
    this.edges = edges;
  }

  public CornerTreatment getTopLeftCorner() {
    return corners[0];
  }

  public CornerTreatment getTopRightCorner() {
    return corners[1];
  }

  public CornerTreatment getBottomRightCorner() {
    return corners[2];
  }

  public CornerTreatment getBottomLeftCorner() {
    return corners[3];
  }

  public CornerSize getTopLeftCornerSize() {
    return cornerSizes[0];
  }

  public CornerSize getTopRightCornerSize() {
    return cornerSizes[1];
  }

  public CornerSize getBottomRightCornerSize() {
    return cornerSizes[2];
  }

  public CornerSize getBottomLeftCornerSize() {
    return cornerSizes[3];
  }

  /**
   * Edge order differs from corner order: edge 0 is the left edge, while corner 0 is top-left.
   */
  public FlingController getLeftEdge() {
    return edges[0];
  }

  public FlingController getTopEdge() {
    return edges[1];
  }

  public FlingController getRightEdge() {
    return edges[2];
  }

  public FlingController getBottomEdge() {
    return edges[3];
  }
}
