package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of a navigation drawer list: it names its layout, binds its view and handles its click.
 */
public abstract class DrawerItem {

    public abstract int getLayoutId();

    public abstract void bindView(View view, int position);

    public abstract boolean isSelectable();

    public abstract void onItemClick(View view, int position);

    /**
     * Reuses the recycled view when it was inflated from the same layout, else inflates the
     * layout.
     */
    public View inflateView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView != null && Integer.valueOf(getLayoutId()).equals(convertView.getTag())) {
            return convertView;
        }
        View view = inflater.inflate(getLayoutId(), parent, false);
        view.setTag(getLayoutId());
        return view;
    }
}
