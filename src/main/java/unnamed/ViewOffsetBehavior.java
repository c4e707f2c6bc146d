/*
 * Lets a CoordinatorLayout child be shifted after its normal layout through a ViewOffsetHelper.
 * Offsets requested before the first layout are held and applied once that helper exists.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class ViewOffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
   public ViewOffsetHelper viewOffsetHelper;
   public int pendingTopOffset = 0;
   public int pendingLeftOffset = 0;

   public ViewOffsetBehavior() {
   }

   public ViewOffsetBehavior(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
      // The parent lays out the child first, so the helper is created and notified only after the
      // new position exists.
      this.layoutChild(parent, child, layoutDirection);
      // The helper is created on the first layout and reused on every later one.
      if (this.viewOffsetHelper == null) {
         this.viewOffsetHelper = new ViewOffsetHelper(child);
      }

      this.viewOffsetHelper.onViewLayout();
      this.viewOffsetHelper.applyOffsets();
      // A pending offset is applied once and then cleared. Zero doubles as "nothing pending", so a
      // queued offset of 0 is dropped.
      if (this.pendingTopOffset != 0) {
         this.viewOffsetHelper.setTopAndBottomOffset(this.pendingTopOffset);
         this.pendingTopOffset = 0;
      }

      if (this.pendingLeftOffset != 0) {
         this.viewOffsetHelper.setLeftAndRightOffset(this.pendingLeftOffset);
         this.pendingLeftOffset = 0;
      }

      return true;
   }

   public void layoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
      parent.onLayoutChild(child, layoutDirection);
   }

   /**
    * With no helper yet, the offset is queued and false is returned. For example,
    * setTopAndBottomOffset(40) stores 40, and the next onLayoutChild applies it.
    */
   public boolean setTopAndBottomOffset(int offset) {
      if (this.viewOffsetHelper != null) {
         return this.viewOffsetHelper.setTopAndBottomOffset(offset);
      } else {
         this.pendingTopOffset = offset;
         return false;
      }
   }

   /**
    * Reports 0 until the first layout, even while an offset is queued.
    */
   public int getTopAndBottomOffset() {
      return this.viewOffsetHelper != null ? this.viewOffsetHelper.getTopAndBottomOffset() : 0;
   }
}
