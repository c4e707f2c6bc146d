/*
 * Turns a horizontal leftward drag on a fully visible list row into a swipe that slides the row
 * and reveals a swipe menu. ACTION_DOWN picks the row, and ACTION_MOVE decides whether the gesture
 * is a swipe and moves the row. ACTION_UP opens or closes the menu by distance or fling speed,
 * while ACTION_CANCEL puts the row back. The listener can be turned off from outside and stays
 * idle while the list is touch-scrolling. The scroll listener it creates also turns
 * pull-to-refresh on only when the first row is at the top.
 */
package com.zalrenex.maas360.notes.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Swipes list rows to the left to reveal the swipe menu.
 */
public class SwipeTouchListener implements View.OnTouchListener {
	private ListView listView;
	/**
	 * Raw screen coordinates of the ACTION_DOWN that picked swipedView.
	 */
	private float downX;
	private float downY;
	private int listWidth;
	/**
	 * Touch slop with the sign of the drag. It is subtracted from the drag distance so the row
	 * does not jump by the slop once swiping begins.
	 */
	private int swipeSlop;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private boolean scrolling;
	private boolean swiping;
	/**
	 * The adapter position of swipedView; it is INVALID_POSITION after a gesture ends.
	 */
	private int swipedPosition;
	private View swipedView;
	private VelocityTracker velocityTracker;
	private SwipeRefreshLayout refreshLayout;
	private SwipeMenuView swipeMenu;
	private boolean swipingDisabled;
	
	public SwipeTouchListener(ListView listView) {
		swipingDisabled = false;
		this.listView = listView;
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		touchSlop = vc.getScaledTouchSlop();
		// The minimum fling speed is 16 times the system value, so a slow flick does not open the
		// menu.
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		this.listView = listView;
	}
	
	public void disableSwiping() {
		swipingDisabled = true;
		      
	}
	
	public void enableSwiping() {
		swipingDisabled = false;      
	}
	
	public AbsListView.OnScrollListener createScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll counts as scrolling. Any scroll state change also
				// hides an open menu.
				updateScrollState(!(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL));
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// pull to refresh is only possible while the list is at its top
				SwipeTouchListener.getRefreshLayoutOf(SwipeTouchListener.this).setEnabled((firstVisibleItem == 0));
			}
		};
	}
	
	public void updateScrollState(boolean notScrolling) {
		this.scrolling = !notScrolling;
		if (swipeMenu != null) {
			swipeMenu.hideMenu();
		}
	}
	
	private void onSwipeFinished() {

	}
	
	public void onSwipeCancelled() {

	}
	
	public void setSwipeMenu(SwipeMenuView swipeMenu) {
		this.swipeMenu = swipeMenu;
	}
	
	public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
		this.refreshLayout = refreshLayout;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(swipingDisabled){
			return false;
		}
		// The width is read lazily, because the list has no width before layout; it is used for
		// the half-width open threshold.
		if (listWidth < 2) {
	        listWidth = listView.getWidth();
	    }

	    switch (event.getActionMasked()) {
	        case MotionEvent.ACTION_DOWN: {
	            if (scrolling) {
	                return false;
	            }
	            
	            Rect rect = new Rect();
	            int childCount = listView.getChildCount();
	            int[] listViewCoordinates = new int[2];
	            listView.getLocationOnScreen(listViewCoordinates);
	            // The raw touch point is moved into list coordinates so it can be compared with
	            // each child's hit rect.
	            int x = (int) event.getRawX() - listViewCoordinates[0];
	            int y = (int) event.getRawY() - listViewCoordinates[1];
	            for (int i = 0; i < childCount; i++) {
	                View child = listView.getChildAt(i);
	                child.getHitRect(rect);
	                if (rect.contains(x, y)) {
	                    Rect childVisibleRect = new Rect();
	                    child.getGlobalVisibleRect(childVisibleRect);
	                    // Only a row whose whole height is on screen can be swiped, so partly
	                    // hidden rows at the list's edges are skipped.
	                    if (childVisibleRect.height() == child.getHeight()) {
	                        swipedView = child;
	                        break;
	                    }
	                }
	            }

	            if (swipedView != null) {
	                downX = event.getRawX();
	                downY = event.getRawY();
	                swipedPosition = listView.getPositionForView(swipedView);

	                velocityTracker = VelocityTracker.obtain();
	                velocityTracker.addMovement(event);
	            }
	            // The down event is never consumed, so the list still sees it for clicks and
	            // scrolling.
	            return false;
	        }

	        case MotionEvent.ACTION_CANCEL: {
	            if (velocityTracker == null) {
	                break;
	            }

	            // A cancelled swipe closes the menu and puts the row back at its resting position;
	            // all tracking state is then reset.
	            if (swipedView != null && swiping) {
	                swipeMenu.animateClose();
	                swipedView.setTranslationX(0);
	            }
	            velocityTracker.recycle();
	            velocityTracker = null;
	            downX = 0;
	            downY = 0;
	            swipedView = null;
	            swipedPosition = ListView.INVALID_POSITION;
	            swiping = false;
	            break;
	        }

	        case MotionEvent.ACTION_UP: {
	            if (velocityTracker == null || swipedView == null) {
	                break;
	            }

	            float deltaX = event.getRawX() - downX;
	            velocityTracker.addMovement(event);
	            // The velocity is in pixels per second.
	            velocityTracker.computeCurrentVelocity(1000);
	            float velocityX = velocityTracker.getXVelocity();
	            float absVelocityX = Math.abs(velocityX);
	            float absVelocityY = Math.abs(velocityTracker.getYVelocity());
	            boolean dismiss = false;
	            // The menu opens after a drag of more than half the list width, for example more
	            // than 540 px on a 1080 px list. It also opens for a mostly horizontal fling
	            // within the velocity limits in the drag's direction.
	            if (Math.abs(deltaX) > listWidth / 2 && swiping) {
	                dismiss = true;
	            } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX && swiping) {
	                // dismiss only if flinging in the same direction as dragging
	                dismiss = (velocityX < 0) == (deltaX < 0);
	            }

	            // Opening the menu and the close path both finish the swipe through the animation
	            // callbacks. The tracking state below is reset either way.
	            if (dismiss && swipedPosition != ListView.INVALID_POSITION) {
	            	swipeMenu.animateOpen(swipedView);
	                swipeMenu.setSwipeAnimationCallbacks(new SwipeMenuView.SwipeAnimationCallbacks() {
						@Override
						public void onSwipeCancel() {
							SwipeTouchListener.finishSwipe(SwipeTouchListener.this);
						}
						
						@Override
						public void onMenuHide() {}
						
						@Override
						public void onSwipeEnd() {
						    SwipeTouchListener.finishSwipe(SwipeTouchListener.this);
						}
						
						@Override
						public void onSwipeStart() {}
					});
	            } else if (swiping) {
	            	swipeMenu.animateClose();
	                swipedView.setTranslationX(0);
	                swipeMenu.setSwipeAnimationCallbacks(new SwipeMenuView.SwipeAnimationCallbacks() {								
						@Override
						public void onSwipeCancel() {
						    SwipeTouchListener.finishSwipe(SwipeTouchListener.this);
						}
						
						@Override
						public void onMenuHide() {
							SwipeTouchListener.finishSwipe(SwipeTouchListener.this);
						}
						
						@Override
						public void onSwipeEnd() {
							SwipeTouchListener.finishSwipe(SwipeTouchListener.this);
						}
						
						@Override
						public void onSwipeStart() {}
					});
				 	
	            }
	            velocityTracker.recycle();
	            velocityTracker = null;
	            downX = 0;
	            downY = 0;
	            swipedView = null;
	            swipedPosition = ListView.INVALID_POSITION;
	            swiping = false;
	            break;
	        }

	        case MotionEvent.ACTION_MOVE: {
	            if (velocityTracker == null || scrolling || swipedView == null) {
	                break;
	            }

	            velocityTracker.addMovement(event);
	            float deltaX = event.getRawX() - downX;
	            float deltaY = event.getRawY() - downY;
	            // A swipe starts only for a leftward drag beyond touchSlop whose vertical movement
	            // is under half the horizontal. With touchSlop 24, deltaX -40 and deltaY 15
	            // qualify, since 40 > 24 and 15 < 20.
	            if (deltaX <= 0 && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
	                swiping = true;
	                swipeSlop = (deltaX > 0 ? touchSlop : -touchSlop);
	                // The parent stops intercepting, and the list gets a cancel so its own press
	                // or scroll handling ends.
	                listView.requestDisallowInterceptTouchEvent(true);

	                MotionEvent cancelEvent = MotionEvent.obtain(event);
	                cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
	                listView.onTouchEvent(cancelEvent);
	                cancelEvent.recycle();
	            }

	            if (swiping) {
	            	// For example, deltaX -40 with swipeSlop -24 moves the row to -16. A positive
	            	// value means the finger went back right past the start, so the row is not
	            	// moved.
	            	float value = deltaX - swipeSlop;
	               if (value <= 0) {
	                	swipedView.setTranslationX(deltaX - swipeSlop);
	                	swipeMenu.attachToView(swipedView);
	                }
	                // Events are consumed while swiping, so the list does not scroll at the same
	                // time.
	                return true;
	            }
	            break;
	        }
	    }
	    return false;		
	}
	public static SwipeRefreshLayout getRefreshLayoutOf(
			SwipeTouchListener swipeTouchListener) {
		return swipeTouchListener.refreshLayout;
	}
	public static void finishSwipe(SwipeTouchListener swipeTouchListener) {
		swipeTouchListener.onSwipeFinished();
	}
}
