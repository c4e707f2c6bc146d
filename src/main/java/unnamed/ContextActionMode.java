/*
 * Implements an appcompat action mode whose title, subtitle and custom view are held by an
 * ActionBarContextView, while its menu is a MenuBuilder that reports back to this object. Item
 * picks go to the ActionMode.Callback's onActionItemClicked. Menu mode changes re-run
 * onPrepareActionMode and open the overflow. finish calls onDestroyActionMode once.
 */
package unnamed;

import androidx.appcompat.view.SupportMenuInflater;

import androidx.appcompat.view.ActionMode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Action mode drawn in an ActionBarContextView. It is also its own menu's callback, so item picks
 * and mode changes are forwarded to the ActionMode.Callback.
 */
public class ContextActionMode extends ActionMode implements MenuBuilder.Callback {
    public Context context;
    public ActionBarContextView contextView;
    public ActionMode.Callback callback;
    public MenuBuilder menu;
    public boolean finished;
    public boolean titleOptional;
    public WeakReference<View> customView;

    public ContextActionMode(Context context, ActionBarContextView contextView, ActionMode.Callback callback, boolean titleOptional) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;
        // 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM, the default for items that set no mode of their
        // own; the menu uses the context view's context, not the passed one.
        this.menu = new MenuBuilder(contextView.getContext()).setDefaultShowAsAction(1);
        // Registering this object as the menu callback routes item picks into onMenuItemSelected
        // and mode changes into onMenuModeChange.
        this.menu.setCallback(this);
        this.titleOptional = titleOptional;
    }

    @Override
    public void finish() {
        // Nothing resets the flag, so later finish calls do nothing and onDestroyActionMode runs
        // at most once.
        if (!finished) {
            finished = true;
            callback.onDestroyActionMode(this);
        }
    }

    @Override
    public View getCustomView() {
        // The view is held only weakly, so this returns null once it has been collected, even
        // after setCustomView.
        Reference<View> customView = this.customView;
        return customView != null ? customView.get() : null;
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Each call creates a new inflater bound to the context view's context.
        return new SupportMenuInflater(contextView.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return contextView.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return contextView.getTitle();
    }

    @Override
    public void invalidate() {
        callback.onPrepareActionMode(this, menu);
    }

    @Override
    public boolean isTitleOptional() {
        // Reads the view's flag; the titleOptional field set in the constructor is not consulted.
        return contextView.isTitleOptional();
    }

    @Override
    public void setCustomView(View view) {
        contextView.setCustomView(view);
        WeakReference<View> weakReference = null;
        // A null view clears the stored reference rather than wrapping null.
        if (view != null)
            weakReference = new WeakReference<View>(view);
        this.customView = weakReference;
    }

    @Override
    public void setSubtitle(int resId) {
        setSubtitle(context.getString(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        contextView.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item) {
        return this.callback.onActionItemClicked(this, item);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menuBuilder) {
        // Re-runs onPrepareActionMode so the callback can adjust items before the overflow is
        // shown.
        invalidate();
        contextView.showOverflowMenu();
    }

    @Override
    public void setTitle(CharSequence title) {
        contextView.setTitle(title);
    }

    @Override
    public void setTitleOptionalHint(boolean optional) {
        // Both the base hint and the view are updated, and isTitleOptional reads the view.
        super.setTitleOptionalHint(optional);
        contextView.setTitleOptional(optional);
    }
}
