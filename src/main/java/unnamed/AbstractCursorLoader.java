package unnamed;

import android.content.Context;

import androidx.loader.content.CursorLoader;

/**
 * The cursor loader the contact lists configure (URI, projection, selection, sort order) and load
 * in the background.
 */
public class AbstractCursorLoader extends CursorLoader {
    public AbstractCursorLoader(Context context) {
        super(context);
    }
}
