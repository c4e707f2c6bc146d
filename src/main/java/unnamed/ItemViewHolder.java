/*
 * Holds references to the views of one list row for a RecyclerView. The constructor assigns none
 * of these fields, so the code that binds the row must set each one.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder{
    public TextView title;
    public TextView subtitle;
    public ImageView icon;
    public ImageView badge;
    public CheckBox checkBox;
    public View overlay;
    public LinearLayout container;
    public View rowView;
    public View background;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
