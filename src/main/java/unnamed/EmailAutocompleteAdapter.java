/*
 * Builds and fills address-suggestion rows. newView and newLoadingView inflate the two item
 * layouts with the constructor's inflater, bindView fills both text lines, and bindLoadingView
 * shows a searching message.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class EmailAutocompleteAdapter extends RecipientCursorAdapter implements AddressAdapter {
    public LayoutInflater inflater;

    public EmailAutocompleteAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, String name, String email, String line1, String line2) {
        // Only the prepared line texts are shown here; name and email are not read.
        TextView line1View = (TextView) view.findViewById(ViewIds3.text1);
        TextView line2View = (TextView) view.findViewById(ViewIds3.text2);
        line1View.setText(line1);
        line2View.setText(line2);
    }

    @Override
    public void bindLoadingView(View view, String name, String email) {
        TextView line1View = (TextView) view.findViewById(ViewIds3.text1);
        // Uses the email in the searching message and falls back to the name when the email is
        // null or empty.
        line1View.setText(
                getContext().getString(R.string.directory_searching_fmt,
                     (!TextUtils.isEmpty(email) ? email : name)));
    }

    @Override
    public View newView(ViewGroup parent) {
        // With false for attach, the parent only supplies layout parameters and the caller adds
        // the row.
        return inflater.inflate(R.layout.email_autocomplete_item, parent, false);
    }

    @Override
    public View newLoadingView(ViewGroup parent) {
        return inflater.inflate(R.layout.email_autocomplete_item_loading, parent, false);
    }
    @Override
    public void onLoadingStateChanged(boolean loading) {
    }
}
