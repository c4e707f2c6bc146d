/*
 * Adapts a sectioned list to a pinned-header list view: while enabled it reports one pinned header
 * per section, builds or reuses a header view for a section, and on each configure pass decides
 * which section header stays pinned at the top. configurePinnedHeader refreshes the per-section
 * flags, finds the section holding the first visible row, pins it at offset 0, and unpins every
 * other section. Until setEnabled(true) is called, no headers are counted and configuring does
 * nothing.
 */
package com.zalrenex.maas360.android.control.contacts.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import unnamed.BaseSectionAdapter;

public abstract class PartitionedAdapter extends BaseSectionAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
    /**
     * Holds the isPinned result of each section from the last configure pass; it is reallocated
     * whenever the section count changes.
     */
    public boolean[] pinnedFlags;

    public boolean enabled;

    /**
     * True only when enabled, the id is a header position, and that section is not collapsed.
     */
    public boolean isPinned(int sectionId) {
        if (enabled && isHeaderPosition(sectionId) && !isSectionCollapsed(sectionId)) {
            return true;
        } else {
            return false;
        }
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getPinnedHeaderCount() {
        if (enabled) {
            return getSectionCount();
        } else {
            return 0;
        }
    }

    @Override
    public View getPinnedHeaderView(int sectionId, final View convertView, ViewGroup parent) {
        if (isHeaderPosition(sectionId)) {
            View v = null;
            // Reuse the convert view only if it was created as a partition header
            if (convertView != null) {
                // A tag that is not an Integer would throw ClassCastException here; a null tag or
                // a different value means a fresh header is built instead.
                Integer headerState = (Integer) convertView.getTag();
                if (headerState != null) {
                    if (headerState == PARTITION_HEADER_TYPE) {
                        v = convertView;
                    }
                }
            }
            if (v == null) {
                v = newHeaderView(getContext(), sectionId, null, parent);
                // Tagging the view lets a later call recognise it as a header and reuse it.
                v.setTag(PARTITION_HEADER_TYPE);
                // Headers take neither focus nor clicks.
                v.setFocusable(false);
                v.setEnabled(false);
            }
            bindHeaderView(v, sectionId, getSectionData(sectionId));
            return v;
        } else return null;
    }

    public PartitionedAdapter(Context context) {
        super(context);
    }

    public static final int PARTITION_HEADER_TYPE = 0;

    @Override
    public void configurePinnedHeader(PinnedHeaderListView listView) {
        if (!enabled)
            return;

        int sectionCount = getSectionCount();
        if (pinnedFlags == null || pinnedFlags.length != sectionCount) {
            pinnedFlags = new boolean[sectionCount];
        }

        for (int i = 0; i < sectionCount; i++) {
            boolean pinned = isPinned(i);
            pinnedFlags[i] = pinned;
            if (!pinned) {
                listView.setSectionPinned(i, true);
            }
        }

        int headerView = listView.getHeaderViewsCount();
        // Turns the first visible flat position into an adapter position by removing list header
        // views; for example, flat position 3 with 1 header view gives position 2.
        int position = listView.getFlatPosition(0) - headerView;
        int section = getSectionForPosition(position);
        // Here -1 means the row belongs to no section; a section at or beyond the pinned header
        // count is also skipped.
        if (section < getPinnedHeaderCount() && section != -1) {
            listView.pinSection(section, 0, false);
        }

        for (int i = 0; i < sectionCount; i++) {
            if (i == section) {
                continue;
            }

            listView.setSectionPinned(i, false);
        }
    }

}
