/*
 * Lays out a list section header made of a bold, all-caps title on the left, an optional count
 * text aligned right, and a thin underline beneath them. The constructor reads sizes, colours and
 * paddings once from the ContactListItemView styled attributes and creates the title and underline
 * children. The count child is created on the first setCountView call. onMeasure sizes the
 * children and onLayout places them, and both skip a count view that is missing or not VISIBLE.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SectionHeaderView extends ViewGroup {
    public final int textIndent;
    public final int textColor;
    public final int textSize;
    public final int underlineHeight;
    public final int underlineColor;
    /**
     * Height of the title band in pixels; the count view shares this band and the underline sits
     * directly below it.
     */
    public int headerHeight;
    public final int paddingLeft;
    public final int paddingRight;
    public final int countTextColor;
    public final int countTextSize;

    public TextView headerView;
    public View underlineView;
    public TextView countView = null;
    public final Context context;

    public SectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Defaults apply when an attribute is unset; for example, headerHeight falls back to 30 px
        // and underlineHeight to 1 px, which gives a 31 px row.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ContactListItemView);

        textIndent = a.getDimensionPixelOffset(R.styleable.ContactListItemView_list_item_header_text_indent, 0);
        textColor = a.getColor(R.styleable.ContactListItemView_list_item_header_text_color, Color.BLACK);
        textSize = a.getDimensionPixelSize(R.styleable.ContactListItemView_list_item_header_text_size, 12);
        underlineHeight = a.getDimensionPixelSize(R.styleable.ContactListItemView_list_item_header_underline_height, 1);
        underlineColor = a.getColor(R.styleable.ContactListItemView_list_item_header_underline_color, 0);
        headerHeight = a.getDimensionPixelSize(R.styleable.ContactListItemView_list_item_header_height, 30);
        paddingLeft = a.getDimensionPixelOffset(R.styleable.ContactListItemView_list_item_padding_left, 0);
        paddingRight = a.getDimensionPixelOffset(R.styleable.ContactListItemView_list_item_padding_right, 0);
        countTextColor = a.getColor(R.styleable.ContactListItemView_list_item_contacts_count_text_color, Color.BLACK);
        countTextSize = a.getDimensionPixelSize(R.styleable.ContactListItemView_list_item_contacts_count_text_size, 12);
        a.recycle();

        headerView = new TextView(context);
        headerView.setTextColor(textColor);
        // The size is given in pixels, matching getDimensionPixelSize, so it is not scaled a
        // second time as sp.
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        headerView.setTypeface(headerView.getTypeface(), Typeface.BOLD);
        headerView.setGravity(Gravity.CENTER_VERTICAL);
        headerView.setAllCaps(true);
        addView(headerView);

        underlineView = new View(context);
        underlineView.setBackgroundColor(underlineColor);
        addView(underlineView);
    }

    public final boolean isVisible(View view) {
        return view != null && view.getVisibility() == VISIBLE;
    }

    @Override public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;

        // Only the title is shifted by textIndent; the underline starts at paddingLeft alone.
        headerView.layout(textIndent + paddingLeft, 0,
                textIndent + paddingLeft + headerView.getMeasuredWidth(), headerHeight);
        if (isVisible(countView)) {
            // Right-aligns the count: with a width of 400, paddingRight of 16 and a measured count
            // width of 40, it spans 344 to 384.
            countView.layout(width - paddingRight - countView.getMeasuredWidth(), 0,
                    width - paddingRight, headerHeight);
        }
        underlineView.layout(paddingLeft, headerHeight,
                width - paddingRight, headerHeight + underlineHeight);

    }

    @Override public void onMeasure(int widthSpec, int heightSpec) {
        // Because the wanted size is 0, the width equals the spec size under EXACTLY and is 0
        // under AT_MOST or UNSPECIFIED.
        int width = resolveSize(0, widthSpec);
        int innerWidth = width ;

        headerView.measure(
                MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));

        if (isVisible(countView)) {
            countView.measure(
                    MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        }

        // The height stays fixed even when the title and underline are GONE.
        int height = headerHeight + underlineHeight;

        setMeasuredDimension(width, height);
    }

    /**
     * Only marks this view as needing layout and does not pass the request to the parent, so a
     * child's text or visibility change does not ask ancestors for a new pass. This view is laid
     * out again only when its parent next lays it out.
     */
    @Override @SuppressLint("MissingSuperCall")
    public void requestLayout() {
        forceLayout();
    }

    public void setCountView(String content) {
        // The count view is built on first use and added as the last child.
        if(countView == null) {
            countView = new TextView(context);
            countView.setTextColor(countTextColor);
            countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTextSize);
            countView.setGravity(Gravity.CENTER_VERTICAL);
            addView(countView);
        }

        countView.setText(content);
        // Null or empty content hides the count with GONE, so measuring and layout skip it.
        if (content != null && !content.isEmpty()) {
            countView.setVisibility(VISIBLE);
        } else {
            countView.setVisibility(GONE);
        }
    }

    public void setSectionHeader(String title) {
        if (!TextUtils.isEmpty(title)) {
            // Do not show the header if the title is empty
            headerView.setText(title);
            headerView.setVisibility(VISIBLE);
            underlineView.setVisibility(VISIBLE);
        } else {
            headerView.setVisibility(GONE);
            underlineView.setVisibility(GONE);
        }
    }
}
