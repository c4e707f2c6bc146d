package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The accounts of outside services that the user signed in to from the app, kept in the
 * ExternalAccount table of the email provider: the account email, its provider as the type column
 * and the serialized sign-in state as the credentials column.
 */
public final class ExternalAccountStore {
    public static final Uri CONTENT_URI = Uri.parse("content://com.zalrenex.maas360.email.provider/externalaccount");

    private static final String[] PROJECTION = {"_id", "email", "type", "credentials"};

    public enum Provider {
        GOOGLE(1);

        public final int type;

        Provider(int type) {
            this.type = type;
        }

        public static Provider fromType(int type) {
            for (Provider provider : values()) {
                if (provider.type == type) {
                    return provider;
                }
            }
            return null;
        }
    }

    public static class Account {
        public long key = -1L;
        public String email;
        public Provider provider;
        public String authState;

        public Account(String email, Provider provider, String authState) {
            this.email = email;
            this.provider = provider;
            this.authState = authState;
        }
    }

    /**
     * The first stored account of the provider, or null when there is none.
     */
    public static Account findAccount(Context context, Provider provider) {
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, "type=?",
                new String[] {String.valueOf(provider.type)}, "_id");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Account account = new Account(cursor.getString(1), Provider.fromType(cursor.getInt(2)),
                    cursor.getString(3));
            account.key = cursor.getLong(0);
            return account;
        } finally {
            cursor.close();
        }
    }

    public static Account findGoogleAccount(Context context) {
        return findAccount(context, Provider.GOOGLE);
    }

    /**
     * Inserts the account and sets its key from the new row.
     */
    public static void saveAccount(Context context, Account account) {
        ContentValues values = new ContentValues();
        values.put("email", account.email);
        values.put("type", account.provider.type);
        values.put("credentials", account.authState);
        Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
        if (uri != null) {
            account.key = ContentUris.parseId(uri);
        }
    }

    public static void updateAccount(Context context, long key, String email, String authState) {
        ContentValues values = new ContentValues();
        values.put("email", email);
        values.put("credentials", authState);
        context.getContentResolver().update(ContentUris.withAppendedId(CONTENT_URI, key), values, null, null);
    }
}
