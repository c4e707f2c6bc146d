package unnamed;

import android.graphics.drawable.Drawable;

/**
 * What the contact list shows: a filter type (negative for the fixed choices such as -2 all
 * contacts, -3 custom, -4 starred, -5 phone contacts, -7 a folder, -10 a name search; 0 one
 * account) with the account it applies to and, for a folder, the folder's id.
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

    @Override
    public String toString() {
        return "AccountState [type=" + type + ", accountType=" + accountType + ", name=" + name + ", dataSet=" + dataSet
                + ", id=" + id + "]";
    }
}
