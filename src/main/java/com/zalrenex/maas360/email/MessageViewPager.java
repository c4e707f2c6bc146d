/*
 * When pagingAllowed is false, touch interception and handling both return false, so swipes never
 * change pages; it starts true.
 */
package com.zalrenex.maas360.email;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * This class extends ViewPager to make it possible to lock it and prevent
 * paging.
 */
public class MessageViewPager extends ViewPager {

    public boolean pagingAllowed;

    public MessageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagingAllowed = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so ViewPager's own handling is skipped entirely while paging is
        // locked.
        return pagingAllowed && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingAllowed && super.onTouchEvent(ev);
    }

    public void setPagingAllowed(boolean allowed) {
        this.pagingAllowed = allowed;
    }
}
