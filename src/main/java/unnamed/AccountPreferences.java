package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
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
    this.validate(true);
  }

  @Override
  public void addListener(final ChangeListener listener) {
    this.listeners.add(listener);
  }

  @Override
  public void validate(final boolean notify) {
    if (this.state == null) return;
    switch (this.state.type) {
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
    // The account syncs contacts while the contacts provider holds contact folders of it.
    Cursor folders = this.context.getContentResolver().query(ContactsContract2.AccountsContract.CONTENT_URI,
        new String[] {"_id"}, "account_name=?", new String[] {this.state.name}, null);
    try {
      return folders != null && folders.moveToFirst();
    } finally {
      if (folders != null) folders.close();
    }
  }

  public final SharedPreferences getPreferences() {
    return PreferenceManager.getDefaultSharedPreferences(this.context);
  }

  public final void notifyListeners() {
    for (ChangeListener listener : this.listeners) {
      listener.onSourceChanged();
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
