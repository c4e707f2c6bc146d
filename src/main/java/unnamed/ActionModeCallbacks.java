package unnamed;

/**
 * Notified when an ActionMode2 starts and finishes; it can also supply the mode itself.
 */
public interface ActionModeCallbacks {

    void onSupportActionModeStarted(ActionMode2 mode);

    void onSupportActionModeFinished(ActionMode2 mode);

    ActionMode2 onWindowStartingSupportActionMode(ActionMode2.Callback callback);
}
