/*
 * Declares the action-bar contract that concrete bars implement: title and subtitle, icon and
 * logo, custom view, display-option bits, navigation mode and tab insertion are all left abstract.
 * A small set of hooks (configuration change, key shortcut, action mode, destroy, overlay and
 * split queries) instead carry inert defaults that a subclass overrides only when it supports the
 * feature. The nested LayoutParams adds a gravity to margin layout parameters for views handed to
 * addTab. The navigation-list and tab types are kept but marked deprecated.
 */
package unnamed;

import androidx.appcompat.view.ActionMode;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

public abstract class ActionBarBase {
    /**
     * Empty by default; only subclasses that must re-layout on a configuration change override it.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    public abstract void setHomeButtonEnabled(boolean enabled);

    public abstract void setDisplayHomeEnabled(boolean enabled);

    public abstract void setTitle(CharSequence title);

    public abstract void setSubtitle(CharSequence subtitle);

    public abstract void setDisplayOptions(int options);

    /**
     * Set selected display options. Only the options specified by mask will be changed.
     *
     * @param options A combination of display option bits.
     * @param mask A bit mask declaring which display options should be changed.
     */
    public abstract void setDisplayOptions(int options, int mask);

    public abstract void setHomeAsUp(boolean showHomeAsUp);

    public abstract void setHomeAsUpIndicatorEnabled(boolean enabled);

    /**
     * Reports overlay mode as off unless overridden; isSplitActionBar and hasExpandedActionView
     * follow the same pattern of answering false by default.
     */
    public boolean isOverlayMode() {
        return false;
    }

    public abstract void setBackgroundVisible(boolean showBackground);

    public abstract void setBackground(Drawable content);

    public abstract void setHasNonEmptyTitle(boolean showContent);

    public abstract void setDisplayShowTitleEnabled(boolean enabled);

    public abstract int getDisplayOptions();

    @Deprecated
    public abstract void setNavigationMode(int mode);

    @Deprecated
    public abstract void selectNavigationItem(int position);

    public abstract View getCustomView();

    public boolean isSplitActionBar() {
        return false;
    }

    public abstract boolean isTitleEnabled();

    public boolean hasExpandedActionView() {
        return false;
    }

    public abstract Context getThemedContext();

    public abstract void addTab(View tab, LayoutParams params);

    @Deprecated
    public static abstract class TabItem {
        public abstract int getPosition();
        public abstract CharSequence getContentDescription();
        public abstract View getCustomView();
        public abstract Drawable getIcon();
        public abstract CharSequence getText();
        public abstract void select();
    }
    @Deprecated
    public interface TabListener {
    }

    public abstract void invalidateOptionsMenu();

    /**
     * Answers false so the shortcut counts as unhandled by default, unlike the abstract
     * performKeyShortcut, which every subclass must implement.
     */
    public boolean onKeyShortcut(KeyEvent event) {
        return false;
    }

    @Deprecated
    public interface OnNavigationListener {
        boolean onNavigationItemSelected(int itemPosition, long itemId);
    }

    public abstract boolean performKeyShortcut(int keyCode, KeyEvent event);

    public abstract void setCustomView(View view);

    @Deprecated
    public abstract void setNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener callback);

    public abstract void setElevation(int elevation);

    public abstract void setIcon(Drawable icon);

    public abstract void setLogo(Drawable logo);

    /**
     * Returns null by default, meaning no action mode was started, so callers must be ready for a
     * null result.
     */
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return null;
    }

    public abstract void setShowHideAnimationEnabled(boolean enable);

    /**
     * Margin layout parameters plus a gravity; the field's NO_GRAVITY initialiser stands only
     * where a constructor does not assign gravity itself.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * Gravity for the view associated with these LayoutParams.
         */
        public int gravity = Gravity.NO_GRAVITY;

        public LayoutParams(int width, int height) {
            super(width, height);
            // Size-only construction places the view vertically centred at the start edge rather
            // than using NO_GRAVITY.
            this.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        }

        public LayoutParams(int width, int height, int gravity) {
            super(width, height);
            this.gravity = gravity;
        }

        public LayoutParams(int gravity) {
            // Gravity-only form: width is WRAP_CONTENT and height MATCH_PARENT.
            this(WRAP_CONTENT, MATCH_PARENT, gravity);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            // Reads layout_gravity from the XML attributes, falling back to NO_GRAVITY when it is
            // absent; the TypedArray is recycled once the value is read.
            final TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.ActionBarLayout);
            this.gravity = a.getInt(
                    R.styleable.ActionBarLayout_android_layout_gravity,
                    Gravity.NO_GRAVITY);
            a.recycle();
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            this.gravity = source.gravity;
        }

        /**
         * Copying from generic ViewGroup parameters carries no gravity, so it stays NO_GRAVITY; an
         * argument typed as this LayoutParams selects the overload above, which copies gravity.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Empty teardown hook for subclasses.
     */
    public void onDestroy() {
    }

    public abstract void setDisplayUseLogoEnabled(boolean use);

    public abstract int getNavigationMode();

    public interface OnVisibilityListener {
        void onVisibilityChanged(boolean isVisible);
    }
}
