/*
 * Passes adapter-view item selections on to a SelectionCallback as the position and row id,
 * ignoring them when no callback was given; clearing the selection is also ignored.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public class SelectionForwarder implements AdapterView.OnItemSelectedListener
{
    private final SelectionHost.SelectionCallback callback;

    public SelectionForwarder(SelectionHost.SelectionCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        if (callback != null) {
            callback.onSelected(position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }
}
