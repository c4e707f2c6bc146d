package unnamed;

import android.view.View;

/**
 * Receives a view and its insets, and returns the kK0 value to use in their place.
 */
public interface WindowInsetsListener {
    public kK0 onApplyWindowInsets(View v, kK0 insets);
}
