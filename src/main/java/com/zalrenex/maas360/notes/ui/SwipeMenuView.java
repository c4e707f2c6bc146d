package com.zalrenex.maas360.notes.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import unnamed.FileLogger;
import unnamed.ViewIds5;

/**
 * Encapsulates a swipe menu's view & behavior.
 */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {
    /**
     * Provide logger tag for this class.
     */
    public static final String TAG = "SwipeMenuView";
    /**
     * Minimum amount user's swipe had to be to be considered a swipe.
     */
    public static int swipeThreshold = -1;

    /**
     * Indicates the minimum swipe velocity before we consider it a fling.
     */
    public static int minFlingVelocity;
    /**
     * Indicates the maximum swipe velocity before we disregard it as a possible
     * fling.
     */
    public static int maxFlingVelocity;

    /**
     * Indicates if SwipeMenuView is animating its show/hide.
     */
    public boolean animating;
    /**
     * Indicates if swiping is enabled on view.
     */
    public boolean swipeEnabled = false;
    /**
     * Indicates if user is currently swiping.
     */
    public boolean swiping;
    /**
     * Whether a horizontal swipe has been identified or not.
     */
    public boolean horizontalSwipe;

    /**
     * Stores the x-coordinate of a swipe on {@link ACTION_DOWN} event.
     */
    public float downX = 0.0f;
    /**
     * Stores the x-coordinate of a swipe on {@link ACTION_DOWN} event to be
     * used in {@link onInterceptTouchEvent}.
     */
    public float interceptDownX;
    /**
     * Stores the y-coordinate of a swipe on {@link ACTION_DOWN} event.
     */
    public float downY;

    /**
     * Delete view and edit view references
     */
    public ImageButton deleteButton, editButton;

    /**
     * Subclass detects touches at the list view level and interprets the swipe
     * to reveal the swipeMenu.
     */
    public SwipeTouchListener touchListInterpreter = null;
    /**
     * Reference to {@link WindowManager}.
     */
    public WindowManager windowManager;
    /**
     * Reference to the currently-selected view in the ListView (the view this
     * menu is attached to).
     */
    public View targetView;
    /**
     * Stores callbacks for MenuActions (specifically, EDIT and DELETE).
     */
    public MenuActionCallbacks menuActionCallbacks;
    /**
     * Stores callbacks for animation notifications.
     */
    public SwipeAnimationCallbacks swipeAnimationCallbacks = null;

    /**
     * {@link VelocityTracker} used to determine swipe vs fling events.
     */
    public VelocityTracker velocityTracker;

    /**
     * Current clip bounds; kept to avoid duplicate sets.
     */
    public Rect clipBounds = null;
    /**
     * on-screen location of last down event
     */
    public int screenLocation[] = new int[2];

    /**
     * Whether swipe menu has been attached to a view or not.
     */
    public boolean attached = false;
    /**
     * When false, setViewClipBounds always takes its no-clip branch and the menu is drawn
     * unclipped.
     */
    public boolean requiresViewClipping = false;

    /**
     * {@link SwipeMenuView} callback interface for MenuActions, specifically:
     * <ul>
     * <li>EDIT</li>
     * <li>DELETE</li>
     * </ul>
     */
    public interface MenuActionCallbacks {
        /**
         * EDIT callback. If a listener wants to be notified of the {@link EDIT}
         * MenuAction, this method should be overridden.
         *
         * @param locusView swipe menu target view/locus
         */
        void onEditClicked(View locusView);

        /**
         * DELETE callback. If a listener wants to be notified of the
         * {@link DELETE} MenuAction, this method should be overridden.
         *
         * @param locusView swipe menu target view/locus
         */
        void onDeleteClicked(View locusView);
    }

    /**
     * {@link SwipeMenuView} callback interface for animation notifications.
     */
    public interface SwipeAnimationCallbacks {
        /**
         * If a listener wants to be notified when the swipe animation begins,
         * this method should be overridden.
         */
        void onSwipeStart();

        /**
         * If a listener wants to be notified when the swipe animation ends,
         * this method should be overridden.
         */
        void onSwipeEnd();

        /**
         * If a listener wants to be notified when the swipe animation is
         * canceled, this method should be overridden.
         */
        void onSwipeCancel();

        /**
         * If a listener wants to be notified when the swipe animation ends due
         * to the close button being tapped or when hideMenu is explicitly
         * called.
         */
        void onMenuHide();
    }

    /**
     * Explicitly get swipe menu's target view.
     *
     * @param swipeMenu Menu object
     */
    public static View getTargetView(SwipeMenuView swipeMenu) {
        return swipeMenu.targetView;
    }

    /**
     * Explicitly get swipe animation callbacks.
     *
     * @param swipeMenu Menu object
     */
    public static SwipeAnimationCallbacks getSwipeAnimationCallbacks(SwipeMenuView swipeMenu) {
        return swipeMenu.swipeAnimationCallbacks;
    }

    /**
     * Explicitly get swipe menu's window manager.
     *
     * @param swipeMenu Menu object
     */
    public static WindowManager getWindowManager(SwipeMenuView swipeMenu) {
        return swipeMenu.windowManager;
    }

    /**
     * Explicitly enable swiping
     *
     * @param swipeMenu Menu object
     */
    public static void setSwipeEnabled(SwipeMenuView swipeMenu, boolean enabled) {
        swipeMenu.swipeEnabled = enabled;
    }

    /**
     * Explicitly set the animating flag
     *
     * @param swipeMenu Menu object
     */
    public static void setAnimating(SwipeMenuView swipeMenu, boolean animate) {
        swipeMenu.animating = animate;
    }

    /**
     * Explicitly apply the clip bounds
     *
     * @param swipeMenu Menu object
     */
    public static void applyClipBounds(SwipeMenuView swipeMenu, Rect path) {
        swipeMenu.setViewClipBounds(path);
    }

    /**
     * Constructor used when inflating from XML.
     *
     * @param context used for resources
     * @param attrs   specify attributes to be used
     */
    public SwipeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The window manager comes from the constructing context and is used by showMenu, hideMenu
        // and removeMenu.
        initWindowManager(context);
    }

    /**
     * Set delete and edit visibility based on passed in menuActions.
     *
     * @param menuActions array of menu actions comprising those to be displayed
     */
    private void setViewActionsVisibility(int[] menuActions) {
        // Shows the buttons if a valid, non-null, valid menuActions[] was passed.
        if (menuActions != null) {
            // Listed actions are only ever made visible, never hidden. Unlisted buttons keep their
            // current visibility, and other values are ignored.
            for (int action : menuActions) {
                // 1 is the delete action, 5 the edit action
                if (action == 1) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else if (action == 5) {
                    editButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Set the path to be clipped, a translated version of what we used.
     *
     * @param path Area that we should be clip
     */
    private void setViewClipBounds(Rect path) {
        // Clipping applies only when requiresViewClipping is set and a path is given. The software
        // layer and setWillNotDraw(false) make sure draw() below runs for this ViewGroup, so
        // clipBounds takes effect.
        if (path != null && requiresViewClipping) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            setWillNotDraw(false);
            // Equal bounds return early to avoid a redundant invalidate. When clipBounds is null,
            // equals is false, so the first path always gets stored.
            if (path.equals(clipBounds)) {
                return;
            }
            if (clipBounds == null) {
                invalidate();
                // Keeps a private copy, because callers build a fresh Rect per frame and might
                // reuse it.
                clipBounds = new Rect(path);
            } else {
                // Invalidates the union of the old and new bounds so both the newly covered and
                // the newly exposed strips repaint. For example, old right 100 and new right 60
                // invalidates out to 100.
                invalidate(
                        Math.min(clipBounds.left, path.left),
                        Math.min(clipBounds.top, path.top),
                        Math.max(clipBounds.right, path.right),
                        Math.max(clipBounds.bottom, path.bottom));
                clipBounds.set(path);
            }
        } else {
            // With no clip, this returns to a hardware layer and lets the ViewGroup skip its own
            // drawing.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            setWillNotDraw(true);
            if (clipBounds != null) {
                invalidate();
                clipBounds = null;
            }
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Any key reaching this view before the IME, such as Back, closes the menu. The event
        // still continues to super.
        hideMenu();
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * @see {@link LinearLayout#draw(Canvas)}
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void draw(Canvas canvas) {
        // The clip is applied before super.draw so the background and the buttons are both limited
        // to the uncovered strip.
        if (clipBounds != null) {
            canvas.clipRect(clipBounds);
        }
        super.draw(canvas);
    }

    /**
     * Sets the visibility of the delete & edit buttons, then adds the menu view
     * to the window and shows it.
     *
     * @param menuActions array of menu actions comprising those to be displayed
     */
    public void showMenu(int[] menuActions) {
        // The window is added invisible. It becomes visible only once attachToView or
        // updateMenuPosition has positioned it.
        setVisibility(View.INVISIBLE);

        // The window starts out not touchable and not focusable. The touch flags are switched on
        // later by updateMenuPosition and animateOpen.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Every other method casts getLayoutParams() to WindowManager.LayoutParams and calls
        // updateViewLayout. This requires showMenu to have run first.
        windowManager.addView(this, params);
        attached = true;

        // The buttons must be found here, because setViewActionsVisibility and attachToView
        // dereference them.
        deleteButton = (ImageButton) findViewById(ViewIds5.swipe_menu_delete);
        editButton = (ImageButton) findViewById(ViewIds5.swipe_menu_edit);

        deleteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        /*
         * Sets the visibility of the delete and edit button(s) based on
         * information in the menuActions array.
         */
        setViewActionsVisibility(menuActions);
    }

    /**
     * Helper method to cancel animation and set state flags accordingly.
     */
    public final void cancelAnimation() {
        // animating turns true only on the first update frame, so an animator that has started but
        // not yet updated is not cancelled here. ValueAnimator.cancel runs the listener's cancel
        // and end callbacks before the field is nulled.
        if (animating && animator != null) {
            animator.cancel();
            animator = null;
            animating = false;
        }
    }

    /**
     * Used to animate the view closed completely.
     */
    public void animateClose() {
        // The close animation slides the row from its current translation back to zero and pushes
        // the menu window right by the same amount. For example, startX -300 animates 0..300, so
        // the translation goes -300→0, params.x grows by 300 and the clip width shrinks 300→0.
        cancelAnimation();
        final WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        final int startMenuParamX = params.x;
        // Drag handling in onTouchEvent is disabled while closing.
        swipeEnabled = false;
        swiping = false;
        final float startX = targetView.getX();
        animator = ValueAnimator.ofFloat(0f, Math.abs(startX));
        animator.setDuration(150);
        animator.setInterpolator(new AccelerateInterpolator(1f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                SwipeMenuView.setAnimating(SwipeMenuView.this, true);
                float animatedValue = (Float) animation.getAnimatedValue();
                getTargetView(SwipeMenuView.this).setTranslationX(startX + animatedValue);
                final WindowManager.LayoutParams params = (WindowManager.LayoutParams)
                        getLayoutParams();
                // While sliding away, the window is made not touchable and not focusable so it
                // cannot catch taps.
                params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                params.x = startMenuParamX + (int) animatedValue;
                getWindowManager(SwipeMenuView.this).updateViewLayout(SwipeMenuView.this, params);
                Rect path = new Rect(getLeft(), getTop(), getLeft() + (int) Math.abs(animatedValue + startX), getBottom());
                applyClipBounds(SwipeMenuView.this, path);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (getSwipeAnimationCallbacks(SwipeMenuView.this) != null) {
                    getSwipeAnimationCallbacks(SwipeMenuView.this).onSwipeStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Ignore
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (getSwipeAnimationCallbacks(SwipeMenuView.this) != null) {
                    getSwipeAnimationCallbacks(SwipeMenuView.this).onSwipeEnd();
                }
                // resetState also hides the view and reports onSwipeCancelled and onMenuHide, so a
                // completed close ends as a hide.
                resetState();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (getSwipeAnimationCallbacks(SwipeMenuView.this) != null) {
                    getSwipeAnimationCallbacks(SwipeMenuView.this).onSwipeCancel();
                }
                resetState();
            }
        });
        animator.start();
    }

    public ValueAnimator animator;

    /**
     * Used to hide the view.
     */
    public void hideMenu() {
        // Hides the menu at once, with no animation. Unlike resetState, it tolerates a null
        // targetView.
        cancelAnimation();
        final WindowManager.LayoutParams params = (WindowManager.LayoutParams)
                getLayoutParams();
        setVisibility(View.GONE);
        // The window goes back to not touchable so a hidden menu cannot absorb touches.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManager.updateViewLayout(this, params);

        if (targetView != null) {
            targetView.setTranslationX(0);
        }

        if (touchListInterpreter != null) {
            touchListInterpreter.onSwipeCancelled();
        }

        if (swipeAnimationCallbacks != null) {
            swipeAnimationCallbacks.onMenuHide();
        }

        // Drops the clip and returns to the hardware layer.
        setViewClipBounds(null);
        swipeEnabled = false;
        swiping = false;
    }

    public final void initWindowManager(Context context) {
        windowManager = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE));
    }

    /**
     * Initialize dimension variables, fling velocities and
     * swipeThreshold; will run only once.
     *
     * @param context layout context; used to get display metrics
     */
    public final void initDimensions(Context context) {
        // -1 marks these statics as uncomputed. They are shared by every instance and taken from
        // the first context seen. For example, density 2 gives 24*2+0.5 = 48.5 → 48 px; on an
        // xlarge screen the scale becomes 3, giving 72 px.
        if (swipeThreshold == -1) {
            final Resources resources = context.getResources();
            final Configuration configuration = resources.getConfiguration();
            final float density = resources.getDisplayMetrics().density;
            final boolean xLargeScreen =
                    configuration.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE);
            final float scale = xLargeScreen ? density * 1.5f : density;
            swipeThreshold = (int) ((24 * scale) + 0.5f);

            final ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
            minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
            maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        }
    }

    /**
     * Remove this swipe menu from the window manager.
     */
    public void removeMenu() {
        // Guards against removing the window twice. The animation is cancelled first so no update
        // callback calls updateViewLayout on a removed view.
        if (attached) {
            cancelAnimation();
            FileLogger.logInfo(TAG, "removing swipe menu");
            windowManager.removeViewImmediate(this);
            attached = false;
        }
    }

    /**
     * Used to reset the view state & animating flag.
     */
    public void resetState() {
        // Requires targetView to be set.
        setTranslationX(0);
        setVisibility(View.GONE);
        targetView.setTranslationX(0);
        animating = false;
        setViewClipBounds(null);

        if (touchListInterpreter != null) {
            touchListInterpreter.onSwipeCancelled();
        }

        if (swipeAnimationCallbacks != null) {
            swipeAnimationCallbacks.onMenuHide();
        }
    }

    /**
     * Updates the window manager layout params to reflect the menu's current
     * position.
     *
     * @param xOffset offset to be added to current position
     */
    public final void updateMenuPosition(int xOffset) {
        cancelAnimation();
        final WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        // Places the row so that xOffset pixels of drag shift it right from fully open. For
        // example, a width of 300 and xOffset 100 give a translation of -200, menu x of
        // screenLocation[0]+100 and a visible clip width of 200.
        targetView.setTranslationX(targetView.getLeft() - targetView.getRight() + xOffset);
        params.x = screenLocation[0] + xOffset;
        params.y = screenLocation[1];
        params.height = targetView.getHeight();
        params.width = (targetView.getRight()) - (targetView.getLeft());
        // Makes the window touchable, asks for ACTION_OUTSIDE (handled as hideMenu), and lets
        // touches outside pass to windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // START|TOP makes x and y absolute screen offsets, matching getLocationOnScreen.
        params.gravity = Gravity.START | Gravity.TOP;
        setVisibility(View.VISIBLE);
        windowManager.updateViewLayout(this, params);
        Rect path = new Rect(
                getLeft(),
                getTop(),
                getLeft() + Math.abs(targetView.getLeft() - targetView.getRight() + xOffset),
                getBottom());
        setViewClipBounds(path);
    }

    /**
     * Handles a click on any of the {@link SwipeMenuView}'s buttons.
     */
    @Override
    public void onClick(View v) {
        // Without callbacks, a button tap does nothing, not even hiding. hideMenu runs before the
        // callback, but targetView stays set and is passed on.
        if (menuActionCallbacks != null) {
            hideMenu();
            if (v.getId() == ViewIds5.swipe_menu_edit) {
                menuActionCallbacks.onEditClicked(targetView);
            } else if (v.getId() == ViewIds5.swipe_menu_delete) {
                menuActionCallbacks.onDeleteClicked(targetView);
            }
        }
    }

    /**
     * Overrides {@link #onInterceptTouchEvent(MotionEvent)}.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Dimensions are computed lazily here, because a context is needed.
        initDimensions(getContext());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The threshold is measured from this intercept-time X. The fall-through runs the
                // move check on the down event itself, with a delta of 0.
                interceptDownX = event.getRawX();
                downX = event.getRawX();
                downY = event.getRawY();
                getLocationOnScreen(screenLocation);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (swiping) {
                    return true;
                }
                // Only a rightward drag past swipeThreshold steals the gesture from the buttons.
                // Once swiping, every later move is intercepted too.
                if (event.getRawX() - interceptDownX > swipeThreshold) {
                    swiping = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Consuming up or cancel after a swipe keeps the button under the finger from
                // firing a click.
                if (swiping) {
                    swiping = false;
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * Overrides {@link #onTouchEvent(MotionEvent)}.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        initDimensions(getContext());
        // swipeEnabled is true only after animateOpen finishes. Until then, touches get the
        // default LinearLayout handling.
        if (!swipeEnabled) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                getLocationOnScreen(screenLocation);
                // One tracker per gesture, recycled on ACTION_UP or ACTION_CANCEL.
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Handling velocity tracking
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // horizontalSwipe latches once the drag is rightward beyond the threshold and
                // mostly horizontal. For example, deltaX 60 with deltaY 25 qualifies, since 25 <
                // 30. It stays set until ACTION_UP or ACTION_CANCEL.
                if (downX < event.getRawX() && Math.abs(deltaX) > swipeThreshold) {
                    if (Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                        horizontalSwipe = true;
                    }
                }
                if (horizontalSwipe) {
                    float xOffset = 0f;
                    // xOffset is clamped to 0..targetView width before positioning.
                    if (deltaX < 0) {
                        /*
                         * Swipes in the opposite direction leave xOffset at 0.
                         */
                    } else if (deltaX > targetView.getWidth()) {
                        xOffset = targetView.getWidth();
                    } else {
                        xOffset = deltaX;
                    }
                    targetView.setTranslationX(targetView.getLeft() + xOffset);
                    updateMenuPosition(Math.round(xOffset));
                }
                break;
            case MotionEvent.ACTION_UP:
                deltaX = event.getRawX() - downX;
                /*
                 * Check for horizontal swipe. deltaX must be positive and
                 * greater than a quarter of the width of the view.
                 */
                if (Math.abs(deltaX) > (targetView.getRight() - targetView.getLeft()) / 4
                        && deltaX > 0) {
                    animateClose();
                } else {
                    // Handling velocity tracking
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                        // 1000 gives pixels per second, the same unit as ViewConfiguration's fling
                        // velocities.
                        velocityTracker.computeCurrentVelocity(1000);
                        float velocityX = velocityTracker.getXVelocity();
                        float absVelocityX = Math.abs(velocityX);
                        float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                        // A fling closes only if it is rightward, mostly horizontal, within the
                        // fling range, and the finger ended right of where it went down. Otherwise
                        // the row snaps back open.
                        if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                                && absVelocityY < absVelocityX && velocityX > 0 && deltaX > 0) {
                            /* Fling event. */
                            animateClose();
                        } else {
                            animateOpen(targetView);
                        }
                    } else {
                        animateOpen(targetView);
                    }
                }
                // Reset values for next motion event.
                horizontalSwipe = false;
                downX = 0f;
                downY = 0f;
                // Handling velocity tracking
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                horizontalSwipe = false;
                downX = 0f;
                downY = 0f;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            // Delivered because FLAG_WATCH_OUTSIDE_TOUCH is set. A touch elsewhere hides the menu.
            case MotionEvent.ACTION_OUTSIDE:
                hideMenu();
                break;
            default:
                // Unhandled actions are reported as not consumed.
                return false;
        }
        return true;
    }

    /**
     * Positions this menu on the right of targetView and makes it visible.
     *
     * @param v subclassed list view's currently "selected" row (represents
     * swipe target "locus")
     */
    public void attachToView(View v) {
        // Resets the previously opened row so two rows are never left shifted at once.
        if (targetView != null && targetView != v) {
            // A different view is already swiped open.
            targetView.setTranslationX(0);
        }
        cancelAnimation();
        targetView = v;
        final WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();

        int[] loc = new int[2];
        v.getLocationOnScreen(loc);

        // The menu window starts at the row's current right edge on screen. Since
        // getLocationOnScreen includes translation, it follows the row as it slides.
        params.x = loc[0] + v.getRight() - v.getLeft();
        params.y = loc[1];
        params.height = v.getHeight();
        params.width = (v.getRight()) - (v.getLeft());
        params.flags = 0x318;
        params.gravity = Gravity.START | Gravity.TOP;
        setVisibility(View.VISIBLE);
        windowManager.updateViewLayout(this, params);
        // The visible width is the part uncovered by the row. For example, left 0 with a
        // translation of -120 shows 120 px of menu.
        int xOffset = (int) Math.abs(v.getLeft() - v.getTranslationX());
        Rect r = new Rect(getLeft(), getTop(), getLeft() + Math.abs(xOffset), getBottom());
        setViewClipBounds(r);
        // Swiping stays off until animateOpen completes.
        swipeEnabled = false;

        // Long press shows a label and returns true, so no click follows.
        deleteButton.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getContext(), "Delete Action", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        editButton.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getContext(), "Edit Action", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    /**
     * Moves swipe menu attach animation into view.
     *
     * @param v view to which swipe menu is attached
     */
    public void animateOpen(final View v) {
        cancelAnimation();
        targetView = v;
        swiping = false;

        // The menu is as wide as the row. The row slides to -width from its current translation,
        // so a partial drag continues smoothly.
        final int menuWidth = targetView.getRight() - targetView.getLeft();
        animator = ValueAnimator.ofFloat(targetView.getTranslationX(), -1 * menuWidth);
        animator.setDuration(150);
        animator.setInterpolator(new AccelerateInterpolator(1f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                SwipeMenuView.setAnimating(SwipeMenuView.this, true);
                final float animatedValue = (Float) animation.getAnimatedValue();
                getTargetView(SwipeMenuView.this).setTranslationX(animatedValue);
                final WindowManager.LayoutParams params = (WindowManager.LayoutParams)
                        getLayoutParams();
                int[] loc = new int[2];
                // The location is re-read every frame because the row moves, and the menu stays
                // glued to its right edge.
                v.getLocationOnScreen(loc);

                /*
                 * Position the menu window in screen coordinates, to the
                 * right of the swiped view.
                 */
                params.x = loc[0] + v.getRight() - v.getLeft();
                params.y = loc[1];
                params.height = v.getHeight();
                params.width = (v.getRight()) - (v.getLeft());
                params.gravity = Gravity.START | Gravity.TOP;
                params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                setVisibility(View.VISIBLE);
                getWindowManager(SwipeMenuView.this).updateViewLayout(SwipeMenuView.this, params);
                int xOffset = (int) Math.abs(v.getLeft() - v.getTranslationX());
                Rect path = new Rect(getLeft(), getTop(), getLeft() + Math.abs(xOffset), getBottom());
                applyClipBounds(SwipeMenuView.this, path);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (getSwipeAnimationCallbacks(SwipeMenuView.this) != null) {
                    getSwipeAnimationCallbacks(SwipeMenuView.this).onSwipeStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Ignore
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (getSwipeAnimationCallbacks(SwipeMenuView.this) != null) {
                    getSwipeAnimationCallbacks(SwipeMenuView.this).onSwipeEnd();
                }
                // Fully open: drag-to-close is enabled, and clipping is dropped since the whole
                // menu is uncovered.
                setAnimating(SwipeMenuView.this, false);
                setSwipeEnabled(SwipeMenuView.this, true);
                applyClipBounds(SwipeMenuView.this, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (getSwipeAnimationCallbacks(SwipeMenuView.this) != null) {
                    getSwipeAnimationCallbacks(SwipeMenuView.this).onSwipeCancel();
                }
                // A cancelled open resets the row and hides the menu.
                resetState();
            }
        });
        animator.start();
    }

    /**
     * Sets the swipe menu's associated {@link MenuActionCallbacks}.
     *
     * @param callbacks class implementing MenuActionCallbacks
     */
    public void setMenuActionCallbacks(MenuActionCallbacks callbacks) {
        menuActionCallbacks = callbacks;
    }

    /**
     * Sets the flag specifying that views which have swipeMenus attached must
     * be clipped to stop them from drawing over the swipeMenu.
     *
     * @param requiresViewClipping true if clipping required
     */
    public void setRequiresViewClipping(boolean requiresViewClipping) {
        this.requiresViewClipping = requiresViewClipping;
    }

    /**
     * Sets the swipe menu's associated {@link SwipeAnimationCallbacks}.
     *
     * @param callbacks class implementing SwipeAnimationCallbacks
     */
    public void setSwipeAnimationCallbacks(SwipeAnimationCallbacks callbacks) {
        swipeAnimationCallbacks = callbacks;
    }

    /**
     * Sets the touch list interpreter.
     *
     * @param interpreter class implementing touch list interpreter
     */
    public void setSwipeMenuTouchListViewInterpreter(SwipeTouchListener interpreter) {
        // A null interpreter is ignored and the previous one is kept. The interpreter gets a
        // back-reference to this menu.
        if (interpreter != null) {
            touchListInterpreter = interpreter;
            touchListInterpreter.setSwipeMenu(this);
        }
    }
}
