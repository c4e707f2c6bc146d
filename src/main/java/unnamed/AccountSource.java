package unnamed;

import android.content.Context;

/**
 * Holds the filter (AccountState) the contact lists show, shared by the contacts screens of the
 * process, and tells its listeners when the filter changes.
 */
public abstract class AccountSource {

    public interface ChangeListener {
        void onSourceChanged();
    }

    public static AccountSource instance;

    /**
     * One source for the process, made from the application context on the first call.
     */
    public static synchronized AccountSource getInstance(Context context) {
        if (instance == null) {
            instance = new AccountPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public abstract void addListener(ChangeListener listener);

    public abstract void removeListener(ChangeListener listener);

    public abstract AccountState getState();

    /**
     * Sets the filter; persist keeps it for the next start.
     */
    public abstract void setState(AccountState state, boolean persist);

    public abstract void clearState();

    /**
     * Checks that the filter still applies (its account still syncs contacts), falling back on
     * all contacts when it does not; notify tells the listeners of a change.
     */
    public abstract void validate(boolean notify);
}
