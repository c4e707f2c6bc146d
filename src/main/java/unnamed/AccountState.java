package unnamed;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * What the contact list shows: a filter type (negative for the fixed choices such as -2 all
 * contacts, -3 custom, -4 starred, -5 phone contacts, -7 a folder, -9 the contact groups, -10 a
 * name search; 0 one account) with the account it applies to and, for a folder, the folder's id.
 */
public class AccountState {
    public final int type;
    public final String accountType;
    public final String name;
    public final String dataSet;
    public final Drawable icon;
    public final long id;

    public AccountState(int type, String accountType, String name, String dataSet, Drawable icon) {
        this(type, accountType, name, dataSet, icon, -1L);
    }

    public AccountState(int type, String accountType, String name, String dataSet, Drawable icon, long id) {
        this.type = type;
        this.accountType = accountType;
        this.name = name;
        this.dataSet = dataSet;
        this.icon = icon;
        this.id = id;
    }

    /**
     * A filter of one of the fixed choices, with no account.
     */
    public static AccountState fromCode(int type) {
        return new AccountState(type, null, null, null, null);
    }

    /**
     * The filter kept in the preferences; all contacts (-2) when none was kept.
     */
    public static AccountState load(SharedPreferences prefs) {
        int type = prefs.getInt("filter.type", -2);
        return new AccountState(type, prefs.getString("filter.accountType", null),
                prefs.getString("filter.accountName", null), prefs.getString("filter.dataSet", null), null,
                prefs.getLong("filter.id", -1L));
    }

    public static void save(SharedPreferences prefs, AccountState state) {
        prefs.edit().putInt("filter.type", state.type).putString("filter.accountType", state.accountType)
                .putString("filter.accountName", state.name).putString("filter.dataSet", state.dataSet)
                .putLong("filter.id", state.id).apply();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AccountState)) {
            return false;
        }
        AccountState state = (AccountState) other;
        return type == state.type && id == state.id && TextUtils.equals(accountType, state.accountType)
                && TextUtils.equals(name, state.name) && TextUtils.equals(dataSet, state.dataSet);
    }

    @Override
    public int hashCode() {
        return type * 31 + (name == null ? 0 : name.hashCode());
    }

    @Override
    public String toString() {
        return "AccountState [type=" + type + ", accountType=" + accountType + ", name=" + name + ", dataSet=" + dataSet
                + ", id=" + id + "]";
    }
}
