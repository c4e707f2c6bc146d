/*
 * Lets a view inside a CoordinatorLayout be dragged vertically and flung by shifting its
 * top-and-bottom offset. On ACTION_DOWN, onInterceptTouchEvent decides whether a drag starts: it
 * needs canDrag to return true and the touch to land inside the view. Once the gesture is claimed,
 * onTouchEvent turns each move into a scroll call, which clamps the new offset through
 * setHeaderTopBottomOffset. On lift, the velocity tracker fed by both handlers drives fling. Fling
 * posts FlingRunnable on each animation frame to step the offset until the shared OverScroller
 * stops.
 */
package unnamed;

import androidx.core.math.MathUtils;
import androidx.core.view.ViewCompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class HeaderBehavior<V extends View>extends ViewOffsetBehavior<V> {
    /**
     * The pending fling step, kept so that a new fling can remove it from the view's queue before
     * starting.
     */
    public Runnable flingRunnable;
    public OverScroller scroller;
    public boolean isBeingDragged;
    /**
     * -1 matches MotionEvent.INVALID_POINTER_ID and means no pointer is tracked.
     */
    public int activePointerId = -1;
    public VelocityTracker velocityTracker;
    /**
     * Stays -1 until the first intercept call reads and caches the scaled slop from
     * ViewConfiguration.
     */
    public int touchSlop = -1;
    /**
     * Y of the tracked pointer at the last handled event; each move measures its delta from here.
     */
    public int lastTouchY;

    public HeaderBehavior() {
    }

    public HeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 是否拖动 子类实现
     */
    public boolean canDrag(@NonNull V header) {
        // Defaults to false, so no drag ever starts and neither touch handler claims events until
        // a subclass overrides this.
        return false;
    }

    public final void ensureVelocityTracker() {
        if (velocityTracker == null) {
            // Taken from the platform pool and released by recycle in onTouchEvent's up and cancel
            // handling.
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * 惯性滚动 主要看OverScroller的使用
     */
    public final boolean fling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V header, int minOffset, int maxOffset, float velocityY) {
        // Cancels a fling still in progress so that two runnables never step the offset at once.
        if (flingRunnable != null) {
            header.removeCallbacks(flingRunnable);
            flingRunnable = null;
        }

        if (scroller == null) {
            scroller = new OverScroller(header.getContext());
        }
        // The scroller animates Y from the current offset with the given velocity, bounded to
        // [minOffset, maxOffset], while X stays fixed at zero.
        scroller.fling(
                0,
                //这个值就是现在滚动到的位置，也就是滚动的起点
                getTopAndBottomOffset(),
                0,
                //这个是速度的矢量（方向和大小）， 从onTouchEvent那个API里面获得
                Math.round(velocityY),
                0,
                0, minOffset, maxOffset);

        // A true result on the first step means there is motion to animate; otherwise
        // onFlingFinished runs at once, synchronously.
        if (scroller.computeScrollOffset()) {
            ViewCompat.postOnAnimation(header, flingRunnable = new FlingRunnable(coordinatorLayout, header));
            return true;
        } else {
            onFlingFinished(coordinatorLayout, header);
            return false;
        }
    }

    /**
     * Called when a fling has finished, or the fling was initiated but there wasn't enough
     * velocity to start it.
     */
    public void onFlingFinished(CoordinatorLayout parent, V layout) {
        // no-op
    }

    /**
     * Returns the furthest offset a drag may reach.
     */
    public int getMaxDragOffset(@NonNull V view) {
        // Default lower bound for drags lets the view move up by its full height, so a 300 px view
        // reaches offset -300.
        return -view.getHeight();
    }

    public int getTopBottomOffsetForScrollingSibling() {
        // Base offset that scroll subtracts dy from; a subclass can override it to report a
        // different starting point.
        return getTopAndBottomOffset();
    }

    public final int scroll(CoordinatorLayout coordinatorLayout, V header,int dy, int minOffset, int maxOffset) {
        // A positive dy moves the view up: from offset -10 with dy 15, the target is -25 before
        // clamping.
        return setHeaderTopBottomOffset( coordinatorLayout,header, getTopBottomOffsetForScrollingSibling() - dy, minOffset, maxOffset);
    }

    public int setHeaderTopBottomOffset(CoordinatorLayout coordinatorLayout, @NonNull V header, int newOffset) {
        // With unbounded limits the clamp does nothing, so the offset is set as given;
        // FlingRunnable relies on this and leaves the bounds to the scroller.
        return setHeaderTopBottomOffset(coordinatorLayout, header, newOffset, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public int setHeaderTopBottomOffset(CoordinatorLayout coordinatorLayout,@NonNull V header, int newOffset, int minOffset, int maxOffset) {
        final int curOffset = getTopAndBottomOffset();
        int consumed = 0;

        // Nothing moves when minOffset is 0, as for a zero-height view, or when the current offset
        // already lies outside the range.
        if (minOffset != 0 && curOffset >= minOffset && curOffset <= maxOffset) {
            // If we have some scrolling range, and we're currently within the min and max
            // offsets, calculate a new offset
            newOffset = MathUtils.clamp(newOffset, minOffset, maxOffset);

            if (curOffset != newOffset) {
                setTopAndBottomOffset(newOffset);
                // Update how much dy we have consumed
                consumed = curOffset - newOffset;
            }
        }
        return consumed;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, @NonNull V child, MotionEvent ev) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }

        // While a drag is underway, a move more than the slop away from the last Y claims the
        // gesture and resets the reference Y.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isBeingDragged) {
            if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
                return false;
            }
            final int activePointerIndex = ev.findPointerIndex(activePointerId);
            if (activePointerIndex == -1) {
                return false;
            }
            final int y = (int) ev.getY(activePointerIndex);
            final int yDiff = Math.abs(y - lastTouchY);
            if (yDiff > touchSlop) {
                lastTouchY = y;
                return true;
            }
        }

        final int actionMasked = ev.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                // Each new gesture starts with no tracked pointer; one is recorded only if the
                // drag is allowed.
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();
                isBeingDragged = canDrag(child) && parent.isPointInChildBounds(child, x, y);
                if (isBeingDragged) {
                    lastTouchY = y;
                    activePointerId = ev.getPointerId(0);
                    ensureVelocityTracker();
                    // A touch during a fling stops the fling and intercepts at once, so the finger
                    // takes over the moving view.
                    if (scroller != null && !scroller.isFinished()) {
                        scroller.abortAnimation();
                        return true;
                    }
                }
                break;
            }
        }

        // Every event that reaches this point while a tracker exists is recorded, so the velocity
        // at lift covers the whole gesture.
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout coordinatorLayout, V header, MotionEvent ev) {
        boolean handled= false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // We're set the dragging flag in onInterceptTouchEvent
                break;

            case MotionEvent.ACTION_MOVE: {
                // When the tracked pointer is not in this event, the move is dropped without
                // updating lastTouchY.
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    return false;
                }

                final int y = (int) ev.getY(activePointerIndex);
                // A finger moving up gives a positive dy: going from y 200 to 180 gives dy 20, and
                // the offset drops by 20, kept between getMaxDragOffset and 0.
                final int dy = lastTouchY - y;
                lastTouchY = y;
                //主要在移动的时候 存下位置 和 移动的距离 然后更改
                scroll(coordinatorLayout, header, dy, getMaxDragOffset(header), 0);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // 当已经有两根手指在拖动，其中一根手指抬起时，切换到另一根手指
                final int newPointerIndex = ev.getActionIndex() == 0 ? 1 : 0;
                activePointerId = ev.getPointerId(newPointerIndex);
                // Adding 0.5 rounds the float Y to the nearest pixel.
                lastTouchY = (int) (ev.getY(newPointerIndex) + 0.5f);
                break;
            }
            case MotionEvent.ACTION_UP: {
                //主要是抬起手指时，开始惯性滚动
                if (velocityTracker != null) {
                    //将当前事件添加到事件追踪器中。
                    velocityTracker.addMovement(ev);
                    //计算当前每秒鼓增多少像素点。
                    velocityTracker.computeCurrentVelocity(1000);
                    //获取当前 渐变速度
                    float yvel = velocityTracker.getYVelocity(activePointerId);
                    //开始惯性滚动
                    fling(coordinatorLayout, header, -getViewHeight(header), 0, yvel);
                    // Reported as handled even when the fling finds too little velocity to run.
                    handled = true;
                }
            }
            // fall through
            case MotionEvent.ACTION_CANCEL: {
                // ACTION_UP falls through to here, so both lift and cancel clear the drag and
                // release the tracker; because the tracker is then null, the addMovement below is
                // skipped.
                isBeingDragged = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            }
        }

        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
        // Keeps receiving events while a drag lasts; after up or cancel, only the start of a fling
        // reports the event as handled.
        return handled || isBeingDragged;
    }

    public class FlingRunnable implements Runnable {
        public final CoordinatorLayout parent;
        public final V layout;

        public FlingRunnable(CoordinatorLayout parent, V layout) {
            this.parent = parent;
            this.layout = layout;
        }

        @Override
        public void run() {
            // Each frame advances the scroller and applies its current Y without extra clamping,
            // reposting itself until the scroller finishes, then calls onFlingFinished once.
            if (layout != null && scroller != null) {
                if (scroller.computeScrollOffset()) {
                    setHeaderTopBottomOffset(parent, layout, scroller.getCurrY());
                    ViewCompat.postOnAnimation(layout, this);
                } else {
                    onFlingFinished(parent, layout);
                }
            }
        }

    }

    /**
     * Return the height of the {@code view}.
     */
    public int getViewHeight(@NonNull V view) {
        return view.getHeight();
    }
}
