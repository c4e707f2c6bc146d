/*
 * Holds an immutable snapshot of a back gesture: touch coordinates, progress and swipe edge. It
 * can be built from raw values or from a platform BackEvent. For an event, the public constructor
 * null-checks it and then chains to a private constructor, which reads each field through
 * BackEventAccessor.INSTANCE before chaining to the value constructor.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.window.BackEvent;

public final class BackEventCompat
{
  public static final Companion companion = new Companion(null);
  public final float touchX;
  public final float touchY;
  public final float progress;
  public final int swipeEdge;
  
  public BackEventCompat(float touchX, float touchY, float progress, int swipeEdge)
  {
    this.touchX = touchX;
    this.touchY = touchY;
    this.progress = progress;
    this.swipeEdge = swipeEdge;
  }
  
  public BackEventCompat(BackEvent backEvent)
  {
    this(checkNotNull(backEvent), BackEventAccessor.INSTANCE);
  }
  
  private BackEventCompat(BackEvent backEvent, BackEventAccessor converter)
  {
    this(converter.getTouchX(backEvent), converter.getTouchY(backEvent), converter.getProgress(backEvent), converter.getSwipeEdge(backEvent));
  }
  
  /**
   * Runs the Kotlin parameter check inside the this(...) argument list, so a null event throws
   * before any accessor reads it.
   */
  private static BackEvent checkNotNull(BackEvent backEvent)
  {
    Intrinsics.checkNotNullParameter(backEvent, "backEvent");
    return backEvent;
  }
  
  @Override
  public String toString()
  {
    return "BackEventCompat{touchX=" + this.touchX + ", " + "touchY=" + this.touchY + ", " + "progress=" + this.progress + ", " + "swipeEdge=" + this.swipeEdge + '}';
  }
  
  public static final class Companion
  {
    public Companion(DefaultConstructorMarker marker)
    {
      this();
    }

    public Companion() {}
  }
}
