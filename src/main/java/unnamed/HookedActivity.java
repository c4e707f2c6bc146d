/*
 * Activity base that sends each overridden start-activity call through DeviceSecurityHandler's
 * intent filter and trims action-mode menus to a whitelist. It also lets the handler wrap system
 * services and reports creation, resume, new intents, user interaction and multi-window changes to
 * it. Each start method replaces its intent, or intent array, with the filtered result and
 * silently drops the launch when the filter returns null. The IfNeeded variants then return false.
 * Back presses and state saving swallow IllegalStateException so that neither one crashes the
 * activity.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity that passes started intents, action mode menus, system services and
 * lifecycle events through {@link DeviceSecurityHandler}.
 */

public class HookedActivity extends BaseActivity2 {

    @Override
    public void startActivity(Intent intent) {
        // A null from the filter blocks the launch: nothing starts and no error is raised.
        intent = DeviceSecurityHandler.getInstance().filterIntent(this, intent);
        if (null != intent) {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent = DeviceSecurityHandler.getInstance().filterIntent(this, intent);
        if (null != intent) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        intent = DeviceSecurityHandler.getInstance().filterIntent(this, intent);
        if (null != intent) {
            return super.startActivityIfNeeded(intent, requestCode);
        }
        // A blocked launch is reported as false, so the caller treats it as not started.
        return false;
    }

    @Override
    public void startActivities(Intent[] intents) {
        // The whole array is filtered at once, and a null result blocks every intent in it, not
        // just one.
        intents = DeviceSecurityHandler.getInstance().filterIntents(this, intents);
        if (null != intents) {
            super.startActivities(intents);
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle bundle) {
        intent = DeviceSecurityHandler.getInstance().filterIntent(this, intent);
        if (null != intent) {
            super.startActivity(intent, bundle);
        }
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        intent = DeviceSecurityHandler.getInstance().filterIntent(this, intent);
        if (null != intent) {
            super.startActivityFromChild(child, intent, requestCode, options);
        }
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        intent = DeviceSecurityHandler.getInstance().filterIntent(this, intent);
        if (null != intent) {
            super.startActivityFromFragment(fragment, intent, requestCode, options);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        intent = DeviceSecurityHandler.getInstance().filterIntent(this, intent);
        if (null != intent) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        intent = DeviceSecurityHandler.getInstance().filterIntent(this, intent);
        if (null != intent) {
            return super.startActivityIfNeeded(intent, requestCode, options);
        }
        return false;
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        intents = DeviceSecurityHandler.getInstance().filterIntents(this, intents);
        if (null != intents) {
            super.startActivities(intents, options);
        }
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        intent = DeviceSecurityHandler.getInstance().filterIntent(this, intent);
        if (null != intent) {
            super.startActivityFromChild(child, intent, requestCode);
        }
    }

    /**
     * Lets the handler filter the action mode menu, keeping the whitelisted actions.
     */
    @Override
    public final void onActionModeStarted(ActionMode mode) {
        // The menu is filtered before super runs, so the action mode shows only the items that
        // remain. Because the method is final, subclasses can affect the result only through the
        // whitelist.
        DeviceSecurityHandler.getInstance().filterActionModeMenu(mode.getMenu(), this, getActionModeWhitelistedActions());
        super.onActionModeStarted(mode);
    }

    /**
     * If you want to allow actions in your whitelist you should override this method in your extended class.
     *
     * @return An empty whitelist
     */
    public List<String> getActionModeWhitelistedActions() {
        return new ArrayList<>(0);
    }

    /**
     * Returns the service as provided by the handler, or the platform's one if the handler gives none.
     */
    @Override
    public Object getSystemService(String name) {
        // super.getSystemService runs once for the handler to wrap and again when the handler
        // returns null, so the platform lookup can happen twice.
        Object service = DeviceSecurityHandler.getInstance().wrapSystemService(super.getSystemService(name), this, name);
        if (service == null) {
            return super.getSystemService(name);
        }
        return service;
    }

    /**
     * As with <code>onActionModeStarted</code>, for the support action mode.
     */
    @Override
    public final void onSupportActionModeStarted(androidx.appcompat.view.ActionMode mode) {
        DeviceSecurityHandler.getInstance().filterActionModeMenu(mode.getMenu(), this, getActionModeWhitelistedActions());
        // Applies the same whitelist filtering to AppCompat action modes, before super runs.
        super.onSupportActionModeStarted(mode);
    }

    @Override
    public void onBackPressed() {
        try {
            // An IllegalStateException from super is dropped, so a back press that fails does
            // nothing instead of crashing.
            super.onBackPressed();
        } catch (IllegalStateException e) {
            // ignored
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every user touch or key event calls handleResume, so the handler sees user activity, not
        // only lifecycle resumes.
        DeviceSecurityHandler.getInstance().handleResume(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is told only after super.onCreate has finished setting up the activity.
        DeviceSecurityHandler.getInstance().onActivityCreated(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The handler receives the newly delivered intent. getIntent() still returns the old one
        // unless something calls setIntent.
        DeviceSecurityHandler.getInstance().onNewIntent(intent, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // If super throws IllegalStateException, the exception is dropped and outState keeps
            // whatever was written before the failure.
            super.onSaveInstanceState(outState);
        } catch (IllegalStateException e) {
            // ignored
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Passed through a static call rather than the instance, and without this activity as an
        // argument.
        DeviceSecurityHandler.setInMultiWindowMode(isInMultiWindowMode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // As in onCreate, the handler runs only after super.onResume has completed.
        DeviceSecurityHandler.getInstance().onActivityResumed(this);
    }
}
