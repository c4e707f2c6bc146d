/*
 * Builds one contact list row in code: a vertical stack of a header strip (a bold title with a
 * count at its end), a horizontal row holding a square photo beside a column of four text lines,
 * and a one-pixel divider. Padding and photo size scale with screen density. The setters fill the
 * views and set each empty one to GONE, so a blank label or snippet takes no space. The
 * constructor calls them with null, so a new row starts with its header, count, label and snippet
 * hidden.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the contact lists: an optional section header (with the list's count beside it), the
 * photo, the name, a data line, a label and a snippet, and a divider under the row.
 */
public class ContactListItemView extends LinearLayout {

    public enum PhotoPosition {
        LEFT, RIGHT
    }

    public final TextView headerView;
    public final TextView countView;
    public final ImageView photoView;
    public final TextView nameView;
    public final TextView dataView;
    public final TextView labelView;
    public final TextView snippetView;
    public final View divider;
    public final LinearLayout row;
    public CharSequence unknownNameText;
    public boolean quickContactEnabled;
    public PhotoPosition photoPosition = PhotoPosition.LEFT;

    public ContactListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 8 dp in pixels; at density 2.0 this is 16 px, and the header lines get half of that (8
        // px) above and below.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        headerView = new TextView(context);
        headerView.setTypeface(Typeface.DEFAULT_BOLD);
        headerView.setPadding(pad, pad / 2, pad, pad / 2);
        countView = new TextView(context);
        countView.setPadding(pad, pad / 2, pad, pad / 2);
        // Zero width with weight 1 lets the title take all the width the count leaves free, which
        // pushes the count to the end.
        header.addView(headerView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(countView);
        addView(header);
        row = new LinearLayout(context);
        row.setPadding(pad, pad, pad, pad);
        photoView = new ImageView(context);
        // The photo is a 40 dp square, for example 80 px at density 2.0.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        row.addView(photoView, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        nameView = new TextView(context);
        dataView = new TextView(context);
        labelView = new TextView(context);
        snippetView = new TextView(context);
        texts.addView(nameView);
        texts.addView(dataView);
        texts.addView(labelView);
        texts.addView(snippetView);
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row);
        divider = new View(context);
        // This is ARGB black at alpha 0x1f. The divider is one pixel high, not one dp.
        divider.setBackgroundColor(0x1f000000);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        setSectionHeader(null);
        setCountView(null);
        setLabel(null);
        setSnippet(null);
    }

    public void setUnknownNameText(CharSequence unknownNameText) {
        this.unknownNameText = unknownNameText;
    }

    public void setQuickContactEnabled(boolean enabled) {
        quickContactEnabled = enabled;
    }

    /**
     * Puts the photo at the start or the end of the row.
     */
    public void setPhotoPosition(PhotoPosition position) {
        // The guard skips the move when the position is unchanged; the default LEFT matches the
        // constructor, which adds the photo first.
        if (photoPosition != position) {
            photoPosition = position;
            row.removeView(photoView);
            // After the removal the row holds only the text column, so index 0 puts the photo
            // before it and getChildCount() (1) puts it after. The photo's own layout params are
            // passed back in so it keeps its 40 dp size.
            row.addView(photoView, position == PhotoPosition.LEFT ? 0 : row.getChildCount(), photoView.getLayoutParams());
        }
    }

    /**
     * The header over the row; null hides it.
     */
    public void setSectionHeader(String title) {
        headerView.setText(title);
        ((View) headerView.getParent()).setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public void setCountView(CharSequence count) {
        countView.setText(count);
        countView.setVisibility(TextUtils.isEmpty(count) ? GONE : VISIBLE);
    }

    public void setDividerVisible(boolean visible) {
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows the text in the view; an empty name shows the unknown-name text.
     */
    public void setHighlightedText(TextView view, String text) {
        // Only the name view falls back to unknownNameText; other views show empty text as given.
        // If unknownNameText was never set, the name stays blank.
        view.setText(view == nameView && TextUtils.isEmpty(text) ? unknownNameText : text);
    }

    public TextView getNameTextView() {
        return nameView;
    }

    public TextView getDataView() {
        return dataView;
    }

    public ImageView getPhotoView() {
        return photoView;
    }

    public void setLabel(CharSequence label) {
        labelView.setText(label);
        labelView.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    public void setSnippet(String snippet) {
        snippetView.setText(snippet);
        snippetView.setVisibility(TextUtils.isEmpty(snippet) ? GONE : VISIBLE);
    }

    /**
     * Shows the cursor's column in the data line, hidden when the row has no value there.
     */
    public void showData(Cursor cursor, int column) {
        // A negative column means the caller has no data column; the data line then hides, as it
        // would for an empty value.
        String data = column < 0 ? null : cursor.getString(column);
        dataView.setText(data);
        dataView.setVisibility(TextUtils.isEmpty(data) ? GONE : VISIBLE);
    }
}
