package unnamed;

import android.view.View;

public interface InsetsListener
{

    /**
     * Takes the view and its current insets, and returns the insets state to use.
     */
    public abstract InsetsState onApplyInsets(View view, InsetsState insetsstate);
}
