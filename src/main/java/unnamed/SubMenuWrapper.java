/*
 * Adapts a SupportSubMenu to the platform SubMenu interface by forwarding each call to the wrapped
 * menu. Header and icon setters return this wrapper rather than the delegate's result, so chained
 * calls stay on the SubMenu type. getItem passes the delegate's item through getMenuItemWrapper.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.internal.view.SupportSubMenu;

/**
 * {@link SubMenu} wrapper that delegates to a {@link SupportSubMenu}.
 */
public class SubMenuWrapper extends MenuWrapperBase implements SubMenu {

    public final SupportSubMenu subMenu;

    public SubMenuWrapper(Context context, SupportSubMenu subMenu) {
        super(context, subMenu);
        // The base class receives the same delegate for shared Menu operations; this field keeps
        // the SupportSubMenu type for the submenu-only calls.
        this.subMenu = subMenu;
    }

    @Override
    public MenuItem getItem() {
        return getMenuItemWrapper(subMenu.getItem());
    }

    @Override
    public SubMenu setHeaderTitle(int titleRes) {
        subMenu.setHeaderTitle(titleRes);
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(CharSequence title) {
        subMenu.setHeaderTitle(title);
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(int iconRes) {
        subMenu.setHeaderIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(Drawable icon) {
        subMenu.setHeaderIcon(icon);
        return this;
    }

    @Override
    public SubMenu setHeaderView(View view) {
        subMenu.setHeaderView(view);
        return this;
    }

    @Override
    public void clearHeader() {
        subMenu.clearHeader();
    }

    @Override
    public SubMenu setIcon(int iconRes) {
        subMenu.setIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setIcon(Drawable icon) {
        subMenu.setIcon(icon);
        return this;
    }
}
