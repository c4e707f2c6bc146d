/*
 * Adapter that shows one recipient entry in a list row. The title shows the display name, text1
 * shows an address parsed from the destination, and the icon is made visible. getView reuses the
 * given row or inflates a new one from the layout resource, then binds the entry at that position.
 */
package unnamed;

import android.content.Context;
import android.text.util.Rfc822Tokenizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.zalrenex.maas360.androidinternal.android.ex.chips.RecipientEntry;

public class RecipientAdapter extends ArrayAdapter<RecipientEntry> {
    public final LayoutInflater inflater;
    public int resourceId;

    public RecipientAdapter(Context context, int resourceId, RecipientEntry entry) {
        // The adapter starts with exactly this one entry.
        super(context, resourceId, new RecipientEntry[]{entry});
        this.inflater = LayoutInflater.from(context);
        this.resourceId = resourceId;
    }

    /**
     * The destination must hold at least one parseable address, since the first tokenizer result
     * is read without a length check.
     */
    public final void bindView(View view,
                               Context context,
                               RecipientEntry recipientEntry) {
        TextView t = (TextView)view.findViewById(android.R.id.title);
        ImageView imageView = (ImageView)view.findViewById(android.R.id.icon);
        t.setText(recipientEntry.getDisplayName());
        // The text1 line shows only the first address tokenized from the destination.
        t.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        ((TextView)view.findViewById(android.R.id.text1)).
                setText(Rfc822Tokenizer.tokenize(recipientEntry.getDestination())[0].getAddress());
    }

    public final View newView() {
        // Inflating with a null parent means the root layout params from the resource are not
        // applied.
        return this.inflater.inflate(this.resourceId, null);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = newView();
        }
        // The context comes from the row view itself, so rows reused from elsewhere bind with
        // their own context.
        bindView(view, view.getContext(), getItem(position));
        return view;
    }
}
