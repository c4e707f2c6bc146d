/*
 * A ListView that draws floating section headers over its rows. On each draw, dispatchDraw first
 * fits its per-section arrays to the adapter's header count. It then asks the adapter for each
 * header view and measures it, and lets the adapter call setSectionPinned or pinSection to choose
 * which headers show and at what y. Last, it draws the pinned headers on top. The three arrays are
 * indexed by section and always share one length.
 */
package com.zalrenex.maas360.android.control.contacts.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that keeps section headers over its rows: before each draw its adapter says which headers
 * are pinned and where (configurePinnedHeader), and the pinned ones are drawn over the rows.
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedHeaderAdapter {
        int getPinnedHeaderCount();

        View getPinnedHeaderView(int section, View convertView, ViewGroup parent);

        void configurePinnedHeader(PinnedHeaderListView listView);
    }

    /**
     * Null when the list's adapter does not implement PinnedHeaderAdapter; then dispatchDraw draws
     * no headers.
     */
    public PinnedHeaderAdapter adapter;
    /**
     * The header view of each section, kept between draws and offered back to the adapter as
     * convertView.
     */
    public View[] headers = new View[0];
    public boolean[] pinned = new boolean[0];
    public int[] tops = new int[0];

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
        super.setAdapter(adapter);
    }

    /** The header is not drawn over the rows. */
    public void setSectionPinned(int section, boolean animate) {
        // section must be below the header count, since only dispatchDraw sizes the arrays.
        pinned[section] = false;
    }

    /** The header is drawn over the rows at y. */
    public void pinSection(int section, int y, boolean animate) {
        pinned[section] = true;
        // y is the header's top in list coordinates; dispatchDraw adds the left padding when it
        // draws.
        tops[section] = y;
    }

    /** The list position of the row at y. */
    public int getFlatPosition(int y) {
        // One pixel inside the left padding, so the probe hits a row no matter how wide the row
        // is.
        int position = pointToPosition(getPaddingLeft() + 1, y);
        // A y that falls on no row gives the first visible position.
        return position == INVALID_POSITION ? getFirstVisiblePosition() : position;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (adapter == null) {
            return;
        }
        int count = adapter.getPinnedHeaderCount();
        // On a count change, old header views are kept for reuse up to the new count, while pinned
        // and tops start again at false and 0.
        if (headers.length != count) {
            View[] kept = headers;
            headers = new View[count];
            System.arraycopy(kept, 0, headers, 0, Math.min(kept.length, count));
            pinned = new boolean[count];
            tops = new int[count];
        }
        // Each header takes exactly the inner width of the list and its own natural height.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < count; i++) {
            View header = adapter.getPinnedHeaderView(i, headers[i], this);
            if (header != null) {
                header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            }
            headers[i] = header;
        }
        // It runs after the headers are in place and before the drawing, so the pins it sets apply
        // in this same frame.
        adapter.configurePinnedHeader(this);
        for (int i = 0; i < count; i++) {
            if (pinned[i] && headers[i] != null) {
                // save and restore keep one header's translation from adding to the next one.
                canvas.save();
                canvas.translate(getPaddingLeft(), tops[i]);
                headers[i].draw(canvas);
                canvas.restore();
            }
        }
    }
}
