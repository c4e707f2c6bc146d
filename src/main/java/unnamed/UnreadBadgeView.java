package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A badge row of a message list (a count shown as text); the list's swipe handling lets such rows
 * swipe as the list's default.
 */
public class UnreadBadgeView extends TextView {

    public UnreadBadgeView(Context context) {
        super(context);
    }

    public UnreadBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
