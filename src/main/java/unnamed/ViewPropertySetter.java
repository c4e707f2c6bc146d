/*
 * Contract for applying visibility and alpha values to a given View.
 */
package unnamed;

import android.view.View;

public interface ViewPropertySetter {
    void setVisibility(View view, int visibility);
    void setAlpha(View view, float alpha);
}
