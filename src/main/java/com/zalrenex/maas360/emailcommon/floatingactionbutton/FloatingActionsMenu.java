package com.zalrenex.maas360.emailcommon.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrenex.maas360.android.pim.R;

import unnamed.ReplyFloatingActionButton;

/**
 * A column of floating action buttons opened and closed by a main button at its bottom. The
 * buttons declared inside the menu show only while it is expanded.
 */
public class FloatingActionsMenu extends LinearLayout {

    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    public final FloatingActionButton expandButton;
    public boolean expanded;
    public OnFloatingActionsMenuUpdateListener listener;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The menus hold the reply actions, so the main button carries the reply icon.
        expandButton = new ReplyFloatingActionButton(context);
        expandButton.setId(R.id.fab_expand_menu_button);
        expandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The main button goes below the buttons of the layout; those start hidden.
        addView(expandButton);
        updateButtons();
    }

    public final void updateButtons() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != expandButton) {
                child.setVisibility(expanded ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (!expanded) {
            expanded = true;
            updateButtons();
            if (listener != null) {
                listener.onMenuExpanded();
            }
        }
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            updateButtons();
            if (listener != null) {
                listener.onMenuCollapsed();
            }
        }
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }
}
