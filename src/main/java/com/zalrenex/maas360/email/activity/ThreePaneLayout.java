package com.zalrenex.maas360.email.activity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrenex.maas360.android.pim.R;

import unnamed.ViewFinder;
import unnamed.ResourceIds3;

/**
 * Top-level layout holding a left and a right pane side by side. It keeps track of the
 * requested pane state and sizes both panes whenever its own size changes.
 */
public class ThreePaneLayout extends LinearLayout {
    public View leftPane;
    public View rightPane;

    /**
     * -1 means no state has been applied yet.
     */
    public int paneState = -1;

    /**
     * Set by the first onSizeChanged. Until then, pane requests are only recorded as pending.
     */
    public boolean laidOut = false;

    /**
     * This pane state is requested before onSizeChanged() gets called. It will be applied when
     * onSizeChanged() gets called.
     */
    public int pendingPaneState = -1;

    /**
     * Width of the pane showing the message list, in pixels.
     */
    public int listWidth;

    /**
     * Indicates whether the current activity is a search activity.
     */
    public boolean isSearch = false;

    /**
     * Pane states of this layout.
     */
    // These values must not be re-sequenced, as they are persisted in Bundles.
    public static final int PANE_NAVIGATION = 0;  // leftPane
    public static final int PANE_LIST = 1;  // leftPane
    public static final int PANE_CONVERSATION = 2;  // rightPane

    /**
     * Save state between Activity lifecycles.
     */
    public static class SavedState extends BaseSavedState {
        public int paneState;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields must be read in the same order writeToParcel writes them: superclass state first,
         * then paneState.
         */
        public SavedState(Parcel in) {
            super(in);
            paneState = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(paneState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    /**
     * Requests that a particular pane state be used.
     *
     * If the view hasn't been laid out yet, the request is kept pending until that's the case.
     *
     * @return Whether the state was changed as a result of this call.
     */
    public final boolean requestPaneState(int paneState) {
        // Before layout, the request only overwrites pendingPaneState and reports false, so the
        // last request wins.
        if (!laidOut) {
            pendingPaneState = paneState;
            return false;
        }

        if (paneState == this.paneState) {
            return false;
        }

        this.paneState = paneState;

        return true;
    }

    /** Lays out the panes side by side. */
    public final void setHorizontalOrientation() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public boolean isRightPaneVisible() {
        return (rightPane.getVisibility() == View.VISIBLE);
    }

    public final void applyPendingPaneState() {
        // -1 marks that nothing is pending. The value is cleared after use so a later size change
        // doesn't reapply it.
        if (pendingPaneState != -1) {
            requestPaneState(pendingPaneState);
            pendingPaneState = -1;
        }
    }

    /**
     * Sets the pane width by adjusting the width's layout parameter.
     */
    public final void setPaneWidth(View pane, int width) {
        // Changing the LayoutParams object in place doesn't trigger layout by itself, hence the
        // explicit requestLayout.
        pane.getLayoutParams().width = width;

        // Request a re-layout of this component and its parent.
        requestLayout();
    }

    public boolean showListPane() {
        return requestPaneState(PANE_LIST);
    }

    public boolean showNavigationPane() {
        return requestPaneState(PANE_NAVIGATION);
    }

    public int getLeftPaneId() {
        return ResourceIds3.left_pane;
    }

    public int getPaneState() {
        return paneState;
    }

    public int getRightPaneId() {
        return ResourceIds3.right_pane;
    }

    /**
     * @return a bit mask indicating visible panes:
     *         bit 0: right pane
     *         bit 2: left pane
    */
    public int getVisiblePanes() {
        // Both panes visible gives 4 | 1 = 5, only the left pane gives 4, and only the right pane
        // gives 1. Bit 1 is never set.
        int out = (leftPane.getVisibility() == View.VISIBLE)
                ? 4
                : 0;
        if (rightPane.getVisibility() == View.VISIBLE) {
            out |= 1;
        }
        return out;
    }

    public boolean showConversationPane() {
        return requestPaneState(PANE_CONVERSATION);
    }

    public ThreePaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalOrientation();
    }

    @Override
    public void onFinishInflate () {
        super.onFinishInflate();
        // Children exist only once inflation has finished, so the panes can't be looked up in the
        // constructor.
        leftPane = findViewById(ResourceIds3.left_pane);
        rightPane = findViewById(ResourceIds3.right_pane);

        listWidth = getResources().getDimensionPixelSize(R.dimen.message_list_width);
    }

    @Override
    public void onRestoreInstanceState (Parcelable state) {
        // Assumes the state came from onSaveInstanceState below. The restored state goes into
        // pending because restore happens before the first onSizeChanged.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // When we are in search, and want to display the conversation we must set it as a pending
        // state. onSizeChanged will take care of the rest.
        if (isSearch && ViewFinder.isTablet(getContext()) ){
            pendingPaneState = PANE_CONVERSATION;
        } else {
            pendingPaneState = savedState.paneState;
        }
    }

    @Override
    public Parcelable onSaveInstanceState () {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.paneState = paneState;

        return savedState;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The pending state is applied only on the first size change; later changes just resize.
        if (!laidOut) {
            laidOut = true;
            applyPendingPaneState();
        }

        final int width = getMeasuredWidth();
        // The left pane keeps the fixed list width and the right pane takes the rest. For example,
        // a 1280 px layout with a 400 px list gives the right pane 880 px.
        setPaneWidth(leftPane, listWidth);
        setPaneWidth(rightPane, width - listWidth);
    }

    public void setIsSearch(boolean isSearch) {
        this.isSearch = isSearch;
        // Stored as pending in case layout hasn't happened yet. If it has, requestPaneState
        // applies the state immediately.
        if (isSearch && ViewFinder.isTablet(getContext())) {
            pendingPaneState = PANE_CONVERSATION;
            if (paneState != pendingPaneState) {
                requestPaneState(PANE_CONVERSATION);
            }
        }
    }
}
