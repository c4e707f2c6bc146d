/*
 * Forwards popup-window calls straight to the matching PopupWindow methods, with no version checks
 * or state of its own. The outer setters route through the nested PopupWindowHelper, which also
 * offers the matching getters. A null window throws NullPointerException at the forwarded call.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

public final class PopupWindowCompat
{
    /**
     * Passes gravity through unchanged, using the PopupWindow overload that takes it alongside the
     * two offsets.
     */
    public static void showAsDropDown(final PopupWindow popupWindow, final View anchor, final int xoff, final int yoff, final int gravity) {
        popupWindow.showAsDropDown(anchor, xoff, yoff, gravity);
    }
    
    public static void setOverlapAnchor(final PopupWindow popupWindow, final boolean overlapAnchor) {
        PopupWindowHelper.setOverlapAnchor(popupWindow, overlapAnchor);
    }
    
    public static void setWindowLayoutType(final PopupWindow popupWindow, final int layoutType) {
        PopupWindowHelper.setWindowLayoutType(popupWindow, layoutType);
    }
    
    public static class PopupWindowHelper
    {
        public static boolean getOverlapAnchor(final PopupWindow popupWindow) {
            return popupWindow.getOverlapAnchor();
        }
        
        public static void setOverlapAnchor(final PopupWindow popupWindow, final boolean overlapAnchor) {
            popupWindow.setOverlapAnchor(overlapAnchor);
        }
        
        public static int getWindowLayoutType(final PopupWindow popupWindow) {
            return popupWindow.getWindowLayoutType();
        }
        
        public static void setWindowLayoutType(final PopupWindow popupWindow, final int layoutType) {
            popupWindow.setWindowLayoutType(layoutType);
        }
    }
}
