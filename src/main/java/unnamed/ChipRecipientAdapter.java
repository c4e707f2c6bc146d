/*
 * Feeds a recipient field's dropdown. The filter queries the recent contacts for the typed text,
 * turns each result into a RecipientEntry and publishes the list that getCount, getItem and
 * getView then read. Picking a suggestion goes through convertResultToString, which adds the entry
 * to the field as a chip and returns the text of its address pair.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zalrenex.maas360.androidinternal.android.ex.chips.RecipientEditTextView;
import com.zalrenex.maas360.androidinternal.android.ex.chips.RecipientEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests recipients for a chips field from the recently used addresses; a picked suggestion
 * becomes a chip with its name and photo.
 */
public class ChipRecipientAdapter extends BaseAdapter implements Filterable, AddressAdapter {
    /** Suggestions shown at most for one filter text. */
    public static final int LIMIT = 20;

    public final Context context;
    public final RecipientEditTextView field;
    public final LayoutInflater inflater;
    /**
     * Replaced as a whole by each published filter result and never changed in place; it starts
     * empty, so the dropdown shows nothing before the first filter.
     */
    public List<RecipientEntry> entries = new ArrayList<RecipientEntry>();

    public ChipRecipientAdapter(Context context, RecipientEditTextView field) {
        this.context = context;
        this.field = field;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public RecipientEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change each time a new list is published.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is; only its two texts are set again.
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        RecipientEntry entry = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(entry.getDisplayName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(entry.getDestination());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<RecipientEntry> found = new ArrayList<RecipientEntry>();
                // Empty or null text skips the query and publishes an empty list, which then
                // invalidates the data set.
                if (!TextUtils.isEmpty(constraint)) {
                    for (ContactLookup.ContactLookupResult r : ContactLookup.queryRecents(context, constraint.toString(), LIMIT)) {
                        // A contact without a display name is shown under its email address, and
                        // the photo uri is parsed only when one is present.
                        found.add(new RecipientEntry(TextUtils.isEmpty(r.mDisplayName) ? r.mEmail : r.mDisplayName, r.mEmail,
                                r.mPhotoThumbnailUri != null ? Uri.parse(r.mPhotoThumbnailUri) : null));
                    }
                }
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Android's Filter calls this on the main thread after performFiltering ran on a
                // worker thread, so entries is swapped on the thread that reads it.
                entries = (List<RecipientEntry>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                RecipientEntry entry = (RecipientEntry) resultValue;
                // Converting has a side effect: the chip is added here, before the returned text
                // reaches the field.
                field.addPickedEntry(entry);
                return new ContactPair(entry.getDestination(), entry.getDisplayName()).toString();
            }
        };
    }
}
