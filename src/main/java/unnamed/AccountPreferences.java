package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class AccountPreferences extends AccountSource {
  public final Context context;
  /** List of listeners who wish to be notified of changes to the data. */
  public final List<AccountSource.ChangeListener> listeners;
  public AccountState state;

  public AccountPreferences(final Context context) {
    this.listeners = new ArrayList<AccountSource.ChangeListener>();
    this.context = context;

    // State is loaded before reload runs, since reload reads this.state and returns early when it
    // is null.
    this.state = AccountState.load(getPreferences());
    this.reload(true);
  }

  @Override
  public void addListener(final ChangeListener listener) {
    this.listeners.add(listener);
  }

  @Override
  public void reload(final boolean notify) {
    if (this.state == null) return;
    switch (this.state.code) {
      case 0:
        {
          // switch to state -2 once syncing is no longer allowed
          if (!isSyncAllowed()) {
            // Persisted, so the -2 state survives a later load from preferences.
            updateState(AccountState.fromCode(-2), true, notify);
          }
          break;
        }
      case -6:
        {
          // take the state saved in the preferences again
          AccountState state = AccountState.load(getPreferences());
          // Not persisted, because this state was just read from the preferences.
          updateState(state, false, notify);
          break;
        }
    }
  }

  @Override
  public AccountState getState() {
    return this.state;
  }

  @Override
  public void removeListener(final ChangeListener listener) {
    this.listeners.remove(listener);
  }

  @Override
  public void clearState() {
    setState(AccountState.fromCode(-3), true /* persist */);
  }

  @Override
  public void setState(AccountState state, boolean persist) {
    updateState(state, persist, true /* notify */);
  }

  public final boolean isSyncAllowed() {
    // Reads this.state fields without a null check, so state must be set before this is called.
    return SyncPolicies.getInstance(this.context)
        .isAllowed(new PolicyKey(this.state.type, this.state.domain, this.state.id), false);
  }

  public final SharedPreferences getPreferences() {
    return PreferenceManager.getDefaultSharedPreferences(this.context);
  }

  public final void notifyListeners() {
    for (ChangeListener listener : this.listeners) {
      listener.onChanged();
    }
  }

  public final void updateState(AccountState state, boolean persist, boolean notify) {
    // Equal states are ignored: nothing is written and no listener is notified.
    if (state.equals(this.state)) return;

    this.state = state;
    if (persist) AccountState.save(getPreferences(), this.state);
    if (notify && !this.listeners.isEmpty()) {
      notifyListeners();
    }
  }
}
