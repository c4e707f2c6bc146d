package unnamed;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A preference whose dialog shows the view its subclass builds in onCreateDialogView (e.g. a list
 * of choices).
 */
public class DialogListPreference extends DialogPreference {

    public DialogListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
