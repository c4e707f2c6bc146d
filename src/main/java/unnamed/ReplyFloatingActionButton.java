/*
 * Floating action button that always shows the reply icon; setIcon is rejected so the icon cannot
 * be replaced.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zalrenex.maas360.emailcommon.floatingactionbutton.FloatingActionButton;

public class ReplyFloatingActionButton extends FloatingActionButton {
    public ReplyFloatingActionButton(Context context) {
        // Delegates with null attributes, so both constructors end in the two-argument parent
        // constructor.
        this(context, null);
    }

    @Override
    public Drawable getIconDrawable() {
        return getResources().getDrawable(DrawableResources2.ic_menu_reply_holo_dark);
    }

    @Override
    public void setIcon(int iconId) {
        throw new UnsupportedOperationException("Use FloatingActionButton if you want to use custom icon");
    }

    public ReplyFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
