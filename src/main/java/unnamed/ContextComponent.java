package unnamed;

import android.content.Context;

/**
 * The component built for one context.
 */
public final class ContextComponent {
    public final Context context;

    public ContextComponent(Context context) {
        this.context = context;
    }
}
