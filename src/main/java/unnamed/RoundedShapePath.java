/*
 * Builds the outline of a rectangle whose four corners and four sides are shaped by a ShapeModel
 * at a given interpolation. Indexes 0..3 walk the corners clockwise from top-right, and side i
 * joins corner i to corner (i+1)%4. buildPath first computes every corner shape and its Matrix,
 * then appends corner and side pieces in index order into the caller's Path. Sides that take the
 * intersection branch are drawn into a separate edgePath, which is unioned in at the end. The
 * matrices, point arrays and Paths are reused scratch state, so one instance builds one path at a
 * time.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;

public class RoundedShapePath {
  /**
   * Per corner, maps the corner shape's local coordinates to canvas coordinates: rotation by
   * getCornerAngle, then translation to the rectangle corner.
   */
  public final Matrix[] cornerTransforms;
  /**
   * Per corner, the shape filled by applyCornerTransform; its start and end points are where the
   * neighbouring sides attach.
   */
  public final FlingScroller[] cornerTreatments;
  /**
   * Per side, places the side's local shape at the end of corner i, rotated to run along that
   * side.
   */
  public final Matrix[] edgeTransforms;
  /**
   * When false, every side is appended straight into the output path.
   */
  public boolean edgeIntersectionEnabled;
  public final Path edgePath;
  public final float[] tempPoints;
  public final PointF tempPoint;
  public final float[] tempPoints2;

  /**
   * Scratch shape that is reset and refilled for each side in appendEdgePath.
   */
  public final FlingScroller tempEdge;
  /**
   * The plain bounding rectangle, rebuilt by each buildPath call.
   */
  public final Path boundsPath;
  public final Path cornerPath;

  public final Path intersectionPath;
  /**
   * Receives each corner and side piece, with its transform and index, right after that piece is
   * appended.
   */
  public interface EdgeCallback {

    void onCornerPathAppended(FlingScroller cornertreatment, Matrix matrix, int i);
    void onEdgePathAppended(FlingScroller edgetreatment, Matrix matrix, int i);
  }
  public RoundedShapePath() {

    tempEdge = new FlingScroller();
    cornerTransforms = new Matrix[4];
    edgeTransforms = new Matrix[4];
    tempPoint = new PointF();
    edgePath = new Path();
    boundsPath = new Path();
    tempPoints = new float[2];
    tempPoints2 = new float[2];
    cornerPath = new Path();
    intersectionPath = new Path();
    cornerTreatments = new FlingScroller[4];
    edgeIntersectionEnabled = true;
    int i = 0;
    while (i < 4) {
      cornerTreatments[i] = new FlingScroller();
      cornerTransforms[i] = new Matrix();
      edgeTransforms[i] = new Matrix();
      i++;
    }
  }

  public final float getCornerAngle(int i) {
    // Rotation for corner or side i: 0 gives 90, 1 gives 180, 2 gives 270, and 3 gives 0 because
    // (3+1)%4 is 0.
    return (float) ((i + 1) % 4 * 90);
  }

  /**
   * Clockwise from top-right: 0 top-right, 1 bottom-right, 2 bottom-left, 3 top-left; any other
   * index falls back to top-right.
   */
  public final void getCornerPosition(int i, RectF rectf, PointF pointf) {
    if (i == 1) {
      pointf.set(rectf.right, rectf.bottom);
    } else if (i != 2) {
      if (i != 3) {
        pointf.set(rectf.right, rectf.top);
      } else {
        pointf.set(rectf.left, rectf.top);
      }
    } else {
      pointf.set(rectf.left, rectf.bottom);
    }
  }

  /**
   * Uses the same index-to-corner mapping as getCornerPosition and returns the size for that
   * corner.
   */
  public final CornerSize getCornerTreatment(int i, ShapeModel shapeappearancemodel) {
    if (i == 1) {
      return shapeappearancemodel.getBottomRightCornerSize();
    }
    if (i != 2) {
      if (i != 3) {
        return shapeappearancemodel.getTopRightCornerSize();
      } else {
        return shapeappearancemodel.getTopLeftCornerSize();
      }
    } else {
      return shapeappearancemodel.getBottomLeftCornerSize();
    }
  }

  /**
   * Uses the same index-to-corner mapping and returns the treatment that draws that corner.
   */
  public final CornerTreatment getEdgeTreatment(int i, ShapeModel shapeappearancemodel) {
    if (i == 1) {
      return shapeappearancemodel.getBottomRightCorner();
    }
    if (i != 2) {
      if (i != 3) {
        return shapeappearancemodel.getTopRightCorner();
      } else {
        return shapeappearancemodel.getTopLeftCorner();
      }
    } else {
      return shapeappearancemodel.getBottomLeftCorner();
    }
  }

  /**
   * Maps corner i's end point to canvas coordinates and measures its distance from the rectangle
   * centre along the side that follows it. The distance is horizontal for sides 1 and 3 and
   * vertical for sides 0 and 2. For a 0..100 square where corner 1 ends at x=80, side 1 gets
   * |50-80| = 30.
   */
  public final float getEdgeDistance(RectF rectf, int i) {
    tempPoints[0] = cornerTreatments[i].getEndX();
    tempPoints[1] = cornerTreatments[i].getEndY();
    cornerTransforms[i].mapPoints(tempPoints);
    if (i == 1 || i == 3) {
      return Math.abs(rectf.centerX() - tempPoints[0]);
    }
    return Math.abs(rectf.centerY() - tempPoints[1]);
  }

  /**
   * Side i is the one leaving corner i clockwise: 0 right, 1 bottom, 2 left, 3 top.
   */
  public final FlingController getCornerPathTreatment(int i, ShapeModel shapeappearancemodel) {
    if (i == 1) {
      return shapeappearancemodel.getBottomEdge();
    }
    if (i != 2) {
      if (i != 3) {
        return shapeappearancemodel.getRightEdge();
      } else {
        return shapeappearancemodel.getTopEdge();
      }
    } else {
      return shapeappearancemodel.getLeftEdge();
    }
  }

  /**
   * Draws corner i's shape into intersectionPath, intersects the given path with it in place, and
   * decides from the bounds of what is left. The path passed in is changed by the call.
   */
  public final boolean hasIntersectionArea(Path path, int i) {
    intersectionPath.reset();
    cornerTreatments[i].applyToPath(cornerTransforms[i], intersectionPath);
    RectF rectf = new RectF();
    path.computeBounds(rectf, true);
    intersectionPath.computeBounds(rectf, true);
    path.op(intersectionPath, Path.Op.INTERSECT);
    path.computeBounds(rectf, true);
    return !rectf.isEmpty() || ((double) rectf.width()) > 1.0D && ((double) rectf.height()) > 1.0D;
  }

  /**
   * Starts the contour at corner 0 with moveTo; each later corner connects from the previous
   * side's end with lineTo, so corners must be appended in index order.
   */
  public final void appendCornerPath(RoundedShapePath.PathParams pathparams, int i) {
    tempPoints[0] = cornerTreatments[i].getStartX();
    tempPoints[1] = cornerTreatments[i].getStartY();
    cornerTransforms[i].mapPoints(tempPoints);
    if (i == 0) {
      pathparams.path.moveTo(tempPoints[0], tempPoints[1]);
    } else {
      pathparams.path.lineTo(tempPoints[0], tempPoints[1]);
    }
    cornerTreatments[i].applyToPath(cornerTransforms[i], pathparams.path);
    RoundedShapePath.EdgeCallback edgecallback = pathparams.callback;
    if (edgecallback != null) {
      edgecallback.onCornerPathAppended(cornerTreatments[i], cornerTransforms[i], i);
    }
  }

  public final void appendEdgePath(RoundedShapePath.PathParams pathparams, int i) {
    // The corner after this side, wrapping 3 back to 0.
    int j = (i + 1) % 4;
    tempPoints[0] = cornerTreatments[i].getEndX();
    tempPoints[1] = cornerTreatments[i].getEndY();
    cornerTransforms[i].mapPoints(tempPoints);
    tempPoints2[0] = cornerTreatments[j].getStartX();
    tempPoints2[1] = cornerTreatments[j].getStartY();
    cornerTransforms[j].mapPoints(tempPoints2);
    float startX = tempPoints[0];
    float endX = tempPoints2[0];
    float startY = tempPoints[1];
    float endY = tempPoints2[1];
    // Straight distance between the two corners, less 0.001 and never below 0; corners at (100,10)
    // and (100,90) give 79.999.
    float edgeLength = Math.max((float) Math.hypot((double) (startX - endX), (double) (startY - endY)) - 0.001F, 0.0F);
    float edgeDistance = getEdgeDistance(pathparams.bounds, i);
    // Cleared so the side treatment fills it afresh from the origin.
    tempEdge.reset(0.0F, 0.0F);
    FlingController flingcontroller = getCornerPathTreatment(i, pathparams.shapeAppearance);
    flingcontroller.applyFling(edgeLength, edgeDistance, pathparams.interpolation, tempEdge);
    cornerPath.reset();
    tempEdge.applyToPath(edgeTransforms[i], cornerPath);
    // Sides whose treatment reports isFlingEnabled, or that overlap either adjacent corner, go to
    // edgePath as a separate contour so buildPath can union them in. Other sides extend the main
    // contour directly. Short-circuiting runs each intersection test only when the earlier checks
    // fail, which matters because hasIntersectionArea alters cornerPath.
    if (edgeIntersectionEnabled && (flingcontroller.isFlingEnabled() || hasIntersectionArea(
        cornerPath, i) || hasIntersectionArea(cornerPath, j))) {
      Path path = cornerPath;
      path.op(path, boundsPath, Path.Op.DIFFERENCE);
      tempPoints[0] = tempEdge.getStartX();
      tempPoints[1] = tempEdge.getStartY();
      edgeTransforms[i].mapPoints(tempPoints);
      edgePath.moveTo(tempPoints[0], tempPoints[1]);
      tempEdge.applyToPath(edgeTransforms[i], edgePath);
    } else {
      tempEdge.applyToPath(edgeTransforms[i], pathparams.path);
    }
    RoundedShapePath.EdgeCallback edgecallback = pathparams.callback;
    if (edgecallback != null) {
      edgecallback.onEdgePathAppended(tempEdge, edgeTransforms[i], i);
    }
  }

  /**
   * Fills corner i's shape for a 90-degree corner and sets its transform. Because preRotate
   * follows setTranslate, points are rotated about the local origin first and then moved to the
   * rectangle corner.
   */
  public final void applyCornerTransform(RoundedShapePath.PathParams pathparams, int i) {
    CornerSize cornersize = getCornerTreatment(i, pathparams.shapeAppearance);
    getEdgeTreatment(i, pathparams.shapeAppearance).getCornerPath(cornerTreatments[i], 90.0F, pathparams.interpolation, pathparams.bounds, cornersize);
    float angle = getCornerAngle(i);
    cornerTransforms[i].reset();
    getCornerPosition(i, pathparams.bounds, tempPoint);
    cornerTransforms[i].setTranslate(tempPoint.x, tempPoint.y);
    cornerTransforms[i].preRotate(angle);
  }

  /**
   * Must follow applyCornerTransform for the same i, since it reads that corner's transformed end
   * point as the side's origin.
   */
  public final void applyEdgeTransform(int i) {
    tempPoints[0] = cornerTreatments[i].getEndX();
    tempPoints[1] = cornerTreatments[i].getEndY();
    cornerTransforms[i].mapPoints(tempPoints);
    float angle = getCornerAngle(i);
    edgeTransforms[i].reset();
    edgeTransforms[i].setTranslate(tempPoints[0], tempPoints[1]);
    edgeTransforms[i].preRotate(angle);
  }

  public void buildPathWithoutListener(ShapeModel morphbasecontent, float interpolation, RectF rectf, Path path) {
    buildPath(morphbasecontent, interpolation, rectf, null, path);
  }

  /**
   * All corner transforms are set before any piece is appended, because side 3 needs corner 0's
   * start point. The shared paths are rewound first so earlier builds leave nothing behind.
   */
  public void buildPath(ShapeModel morphbasecontent, float interpolation, RectF rectf, RoundedShapePath.EdgeCallback edgecallback, Path path) {
    path.rewind();
    edgePath.rewind();
    boundsPath.rewind();
    boundsPath.addRect(rectf, Path.Direction.CW);
    RoundedShapePath.PathParams pathparams = new RoundedShapePath.PathParams(morphbasecontent, interpolation, rectf, edgecallback, path);
    for (int i = 0; i < 4; i++) {
      applyCornerTransform(pathparams, i);
      applyEdgeTransform(i);
    }

    for (int j = 0; j < 4; j++) {
      appendCornerPath(pathparams, j);
      appendEdgePath(pathparams, j);
    }
    path.close();
    edgePath.close();
    // The union runs only when some side took the intersection branch; otherwise edgePath stays
    // empty.
    if (!edgePath.isEmpty()) {
      path.op(edgePath, Path.Op.UNION);
    }
  }

  /**
   * The holder class defers creating the shared instance until first use; every caller of this
   * method shares its scratch state.
   */
  public static RoundedShapePath getInstance() {
    return RoundedShapePath.InstanceHolder.INSTANCE;
  }

  /**
   * Bundles the inputs of one buildPath call so the helpers take a single argument.
   */
  public static final class PathParams {

    public final RoundedShapePath.EdgeCallback callback;
    public final RectF bounds;
    public final float interpolation;
    public final ShapeModel shapeAppearance;
    public final Path path;

    public PathParams(ShapeModel morphbasecontent, float f, RectF rectf, RoundedShapePath.EdgeCallback edgecallback, Path path) {
      callback = edgecallback;
      shapeAppearance = morphbasecontent;
      interpolation = f;
      bounds = rectf;
      this.path = path;
    }
  }
  public static class InstanceHolder {
    public static final RoundedShapePath INSTANCE = new RoundedShapePath();
  }
}
