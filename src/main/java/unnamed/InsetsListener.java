/*
 * Callback that receives a view with its window insets and returns insets.
 */
package unnamed;

import androidx.core.view.WindowInsetsCompat;

import android.view.View;

public interface InsetsListener
{

    public abstract WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insetsstate);
}
