package unnamed;

import androidx.appcompat.view.ActionMode;

/**
 * Notified when an ActionMode starts and finishes; it can also supply the mode itself.
 */
public interface ActionModeCallbacks {

    void onSupportActionModeStarted(ActionMode mode);

    void onSupportActionModeFinished(ActionMode mode);

    ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback);
}
