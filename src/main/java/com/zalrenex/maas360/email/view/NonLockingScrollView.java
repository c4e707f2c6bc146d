package com.zalrenex.maas360.email.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * The message view's scroll view. A plain ScrollView takes over every touch once a vertical drag
 * starts, so the message body's web view could no longer pan sideways or zoom; this one scrolls
 * vertically and still hands every touch over a web view to the web view. Scroll changes are
 * reported to the listener.
 */
public class NonLockingScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(NonLockingScrollView view, int x, int y, int oldX, int oldY);
    }

    public ScrollViewListener scrollViewListener;
    /** Whether this view scrolls a drag that began over a web view. */
    public boolean inCustomDrag = false;
    public final ArrayList<View> childrenNeedingAllTouches = new ArrayList<View>();
    public final Rect hitRect = new Rect();

    public NonLockingScrollView(Context context) {
        super(context);
    }

    public NonLockingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonLockingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        childrenNeedingAllTouches.clear();
        collectWebViews(this);
    }

    public final void collectWebViews(View view) {
        if (view instanceof WebView) {
            childrenNeedingAllTouches.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectWebViews(group.getChildAt(i));
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isUp = ev.getActionMasked() == MotionEvent.ACTION_UP;
        if (isUp && inCustomDrag) {
            // The drag that this view scrolled ends here
            inCustomDrag = false;
            onTouchEvent(ev);
            return true;
        }
        if (!inCustomDrag && !isEventOverChild(ev)) {
            return super.onInterceptTouchEvent(ev);
        }
        // Over a web view the drag is scrolled here, but the events still go on to the web view
        inCustomDrag = super.onInterceptTouchEvent(ev);
        if (inCustomDrag) {
            onTouchEvent(ev);
        }
        return false;
    }

    public final boolean isEventOverChild(MotionEvent ev) {
        int x = (int) ev.getX() + getScrollX();
        int y = (int) ev.getY() + getScrollY();
        for (View child : childrenNeedingAllTouches) {
            if (child.getVisibility() != View.VISIBLE || child.getParent() == null) {
                continue;
            }
            child.getHitRect(hitRect);
            offsetToThis(child, hitRect);
            if (hitRect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /** Moves the child's hit rect (in its parent) into this view's content coordinates. */
    public final void offsetToThis(View child, Rect rect) {
        View parent = (View) child.getParent();
        while (parent != null && parent != this) {
            rect.offset(parent.getLeft(), parent.getTop());
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
    }
}
