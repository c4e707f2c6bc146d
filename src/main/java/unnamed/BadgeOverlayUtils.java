/*
 * Positions a Material BadgeDrawable over a target view and attaches or detaches it, either as the
 * foreground of the badge's custom parent FrameLayout or through the target view's overlay. Bounds
 * are set before attaching, and detach mirrors whichever route attach took.
 */
package unnamed;

import com.google.android.material.badge.BadgeDrawable;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

public class BadgeOverlayUtils {
    public static final boolean STRICT_PARENT_CHECK = false;

    public static void attachBadge(BadgeDrawable badge, View targetView, FrameLayout customBadgeParent) {
        // Bounds and coordinates are updated first, so the parent check below sees the badge's
        // state after that update.
        updateBadgeBounds(badge, targetView, customBadgeParent);
        if (badge.getCustomBadgeParent() != null) {
            badge.getCustomBadgeParent().setForeground(badge);
        } else if (STRICT_PARENT_CHECK) {
            throw new IllegalArgumentException("Trying to reference null customBadgeParent");
        } else {
            targetView.getOverlay().add(badge);
        }
    }

    public static void detachBadge(BadgeDrawable badge, View targetView) {
        if (badge == null) {
            return;
        }
        if (STRICT_PARENT_CHECK || badge.getCustomBadgeParent() != null) {
            badge.getCustomBadgeParent().setForeground(null);
        } else {
            targetView.getOverlay().remove(badge);
        }
    }

    public static void updateBadgeBounds(BadgeDrawable badge, View targetView, FrameLayout customBadgeParent) {
        Rect tmpRect = new Rect();
        targetView.getDrawingRect(tmpRect);
        badge.setBounds(tmpRect);
        badge.updateBadgeCoordinates(targetView, customBadgeParent);
    }

    /**
     * Integer casts truncate toward zero: center (10, 20) with halves 4.5 and 3 gives left 5, top
     * 17, right 14, bottom 23.
     */
    public static void setRectFromCenter(Rect rect, float centerX, float centerY, float halfWidth, float halfHeight) {
        rect.set((int) (centerX - halfWidth), (int) (centerY - halfHeight), (int) (centerX + halfWidth), (int) (centerY + halfHeight));
    }
}
