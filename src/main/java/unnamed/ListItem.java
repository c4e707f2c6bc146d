package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of a list of mixed rows: each kind names its layout, whether it can be chosen, how it
 * shows itself and what choosing it does.
 */
public abstract class ListItem {

    public abstract int getLayoutResource();

    public abstract boolean isSelectable();

    public abstract void bindView(View view, int position);

    public abstract void onClick(View view, int position);

    /**
     * Reuses the recycled view when it was inflated from the same layout.
     */
    public View inflate(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView != null && Integer.valueOf(getLayoutResource()).equals(convertView.getTag())) {
            return convertView;
        }
        View view = inflater.inflate(getLayoutResource(), parent, false);
        view.setTag(getLayoutResource());
        return view;
    }
}
