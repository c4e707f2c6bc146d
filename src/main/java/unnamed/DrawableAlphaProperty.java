/*
 * An animatable Integer property named drawableAlphaCompat that reads and writes a Drawable's
 * alpha directly, shared through the single INSTANCE.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.Property;

import java.util.WeakHashMap;

public class DrawableAlphaProperty
    extends Property<Drawable, Integer> {

  public static final Property<Drawable, Integer> INSTANCE = new DrawableAlphaProperty();

  public final WeakHashMap<Drawable, Integer> alphaCache = new WeakHashMap<Drawable, Integer>();

  public DrawableAlphaProperty() {
    super(Integer.class, "drawableAlphaCompat");
  }

  @Override
  public Integer get(Drawable object) {
    return object.getAlpha();
  }

  @Override
  public void set(Drawable object, Integer value) {
    // The value is unboxed here, so setting null throws NullPointerException.
    object.setAlpha(value);
  }
}
