package unnamed;

import androidx.core.view.WindowInsetsCompat;

import android.view.View;

/**
 * Receives a view and its insets, and returns the WindowInsetsCompat value to use in their place.
 */
public interface WindowInsetsListener {
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
}
