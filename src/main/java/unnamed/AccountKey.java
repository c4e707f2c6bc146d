/*
 * Identifies a raw-contact source by account type plus an optional data set, and can ask the
 * contacts provider whether any raw contact with that pair exists. The constructor turns empty
 * strings into null, so equals and hashCode treat "" and null alike. exists builds its selection
 * from the stored fields and decides on whether the cursor has a first row.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class AccountKey {
    /**
     * The limit=1 query parameter asks the provider for at most one row, which is all that an
     * existence check needs.
     */
    public static final Uri LIMITED_ACCOUNTS_URI = ContactsContract2.RawContacts.CONTENT_URI.buildUpon().appendQueryParameter("limit", "1").build();
    public static final String[] PROJECTION = { "_id" };
    public final String accountType;
    public final String dataSet;

    /**
     * For example, new AccountKey("", "x") stores accountType null and dataSet "x".
     */
    public AccountKey(String accountType, String dataSet) {
        String normalizedType;
        if (TextUtils.isEmpty((CharSequence)accountType)) {
            normalizedType = null;
        }
        else {
            normalizedType = accountType;
        }
        this.accountType = normalizedType;
        String normalizedDataSet;
        if (TextUtils.isEmpty((CharSequence)dataSet)) {
            normalizedDataSet = null;
        }
        else {
            normalizedDataSet = dataSet;
        }
        this.dataSet = normalizedDataSet;
    }

    public static AccountKey of(final String accountType, final String dataSet) {
        return new AccountKey(accountType, dataSet);
    }

    public boolean exists(final Context context) {
        final String[] selectionArgs;
        String selection;
        // A missing data set must be matched with IS NULL, because in SQL "data_set = NULL" is
        // never true.
        if (TextUtils.isEmpty((CharSequence)this.dataSet)) {
            selection = "account_type = ? AND data_set IS NULL";
            selectionArgs = new String[]{ this.accountType };
        }
        else {
            selection = "account_type = ? AND data_set = ?";
            selectionArgs = new String[]{ this.accountType, this.dataSet };
        }
        final Cursor query = context.getContentResolver().query(AccountKey.LIMITED_ACCOUNTS_URI, AccountKey.PROJECTION, selection, selectionArgs, (String)null);
        // A null cursor from the resolver is reported as "does not exist" rather than thrown.
        if (query == null) {
            return false;
        }
        try {
            return query.moveToFirst();
        }
        finally {
            // Closed in finally so the cursor is released even if moveToFirst throws.
            query.close();
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof AccountKey)) {
            return false;
        }
        final AccountKey accountKey = (AccountKey)o;
        final boolean equals = TextUtils.equals(this.accountType, accountKey.accountType);
        final String dataSet = this.dataSet;
        // Data sets match only when both are null or both are equal strings, so one null and one
        // non-null gives false even when the types agree.
        if (dataSet != null && accountKey.dataSet != null) {
            if (equals && dataSet.equals(accountKey.dataSet)) {
                return true;
            }
        }
        else if (dataSet == null && accountKey.dataSet == null) {
            return equals;
        }
        return false;
    }

    @Override
    public int hashCode() {
        final String accountType = this.accountType;
        int hashCode = 0;
        int hashCode2;
        if (accountType == null) {
            hashCode2 = 0;
        }
        else {
            hashCode2 = accountType.hashCode();
        }
        final String dataSet = this.dataSet;
        if (dataSet != null) {
            hashCode = dataSet.hashCode();
        }
        // XOR of both hashes, with null counting as 0; keys that are equal have equal fields, so
        // they hash alike, e.g. both fields null gives 0.
        return hashCode2 ^ hashCode;
    }

    @Override
    public String toString() {
        return "[" + this.accountType + "/" + this.dataSet + "]";
    }
}
