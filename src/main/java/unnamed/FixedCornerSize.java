/*
 * Corner size that ignores the bounds it is given and always returns the stored float. Equality
 * and hashing both derive only from that value, so two instances built with the same size compare
 * equal.
 */
package unnamed;

import com.google.android.material.shape.CornerSize;

import android.graphics.RectF;

import java.util.Arrays;

public final class FixedCornerSize implements CornerSize {

  public final float size;

  public FixedCornerSize(float size) {
    this.size = size;
  }

  @Override
  public float getCornerSize(RectF rectF) {
    return size;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FixedCornerSize)) {
      return false;
    }

    FixedCornerSize that = (FixedCornerSize) o;
    return this.size == that.size;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {size});
  }
}
