/*
 * Displays text upper-cased in the locale read from the context's configuration, while the
 * underlying text stays unchanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public class UpperCaseTransformation implements TransformationMethod {


    public Locale locale;

    public UpperCaseTransformation(Context context) {
        // The locale is read only once, so this instance does not pick up a later configuration
        // change.
        this.locale = context.getResources().getConfiguration().locale;
    }

    public CharSequence getTransformation(CharSequence source,
                                          View view) {
        // Null passes through; casing follows the locale, so in a Turkish locale "i" becomes "İ".
        return (source != null) ? source.toString().toUpperCase(locale) : null;
    }

    public void onFocusChanged(View view, CharSequence sourceText,
                               boolean focused, int direction,
                               Rect previouslyFocusedRect) {
    }
}
