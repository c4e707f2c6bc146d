/*
 * Holds one user's login record and moves it between three forms: Java-serialized bytes read by
 * deserialize, a ContentValues row built by toContentValues, and a database Cursor row read by the
 * cursor constructor. Every conversion is gated by the same version thresholds, 750, 770 and 800,
 * so a column or stream value added at a higher version is read or written only once
 * currentVersion reaches it. Callers must pass the version the stored data was laid out with, or
 * fields are read out of step.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * A user login record stored in the database.
 */
public class ContactUserRecord implements Serializable {

    public String mUserId;
    public String mClientId;
    public String mIdentificationUser;
    public boolean mUserSignedIn;
    public LoginConstants.LoginType mLoginType;
    public String mAuthority;
    public String mLoginApp;
    public Long mLoginTimestamp;


    // This default constructor is used by deserialize.
    public ContactUserRecord() {
    }

    /**
     * Reads values in a fixed order: identification user, user id, client id, signed-in flag,
     * login type ordinal, then authority, then login app and timestamp. The stream must follow
     * that order, and one shorter than the version implies throws IOException. For example,
     * version 770 reads six values and leaves mLoginApp and mLoginTimestamp null; any version
     * below 750 returns a record with every field at its default.
     */
    public static ContactUserRecord deserialize(byte[] bytes, int currentVersion)
            throws IOException, ClassNotFoundException {

        ContactUserRecord contactUserRecord = new ContactUserRecord();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);

        if (currentVersion >= 750) {
            contactUserRecord.mIdentificationUser = (String) objectInputStream.readObject();
            contactUserRecord.mUserId = (String) objectInputStream.readObject();
            contactUserRecord.mClientId = (String) objectInputStream.readObject();
            contactUserRecord.mUserSignedIn = objectInputStream.readBoolean();
            // Login type comes back as an enum ordinal, so its meaning depends on the order of the
            // LoginType constants; an ordinal outside that range throws
            // ArrayIndexOutOfBoundsException.
            contactUserRecord.mLoginType = LoginConstants.LoginType.values()[objectInputStream.readInt()];
        }
        if (currentVersion >= 770) {
            contactUserRecord.mAuthority = (String) objectInputStream.readObject();
        }
        if (currentVersion >= 800) {
            contactUserRecord.mLoginApp = (String) objectInputStream.readObject();
            // The primitive long is boxed here, so after a version 800 read the timestamp is never
            // null.
            contactUserRecord.mLoginTimestamp = objectInputStream.readLong();
        }

        return contactUserRecord;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getUserId() {
        return mUserId;
    }

    public LoginConstants.LoginType getLoginType() {
        return mLoginType;
    }

    public boolean isUserSignedIn() {
        return mUserSignedIn;
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    public String getAuthority() {
        return mAuthority;
    }

    public void setLoginType(LoginConstants.LoginType loginType) {
        mLoginType = loginType;
    }

    /**
     * Returns an empty ContentValues below version 750, where even the key is not stored; the key
     * lands in the "_user_key" column only from 750 on.
     */
    public ContentValues toContentValues(final String key, int currentVersion) {
        ContentValues values = new ContentValues();
        if (currentVersion >= 750) {
            values.put("_user_key", key);
            values.put("IDENTIFICATION_USER", mIdentificationUser);
            values.put("USER_ID", mUserId);
            values.put("CLIENT_ID", mClientId);
            // Stored as 1 or 0; the cursor constructor treats only 1 as signed in.
            values.put("USER_SIGNED_IN", mUserSignedIn ? 1 : 0);
            // Stored as the constant's name and read back by valueOf; a null login type throws
            // NullPointerException here.
            values.put("LOGIN_TYPE", mLoginType.name());
        }
        if (currentVersion >= 770) {
            values.put("AUTHORITY", mAuthority);
        }
        if (currentVersion >= 800) {
            values.put("LOGIN_APP", mLoginApp);
            // A null timestamp is put as a null column value.
            values.put("LOGIN_TIMESTAMP", mLoginTimestamp);
        }
        return values;
    }

    @Override
    public String toString() {
        // Prints the login type under the label mIsAuthenticatorBased; authority, login app and
        // timestamp are not included.
        return "mUserId: " + this.mUserId + ", mIdentificationUser: " + mIdentificationUser + ", " +
                "mClientId: " + mClientId + ", mUserSignedIn: " + mUserSignedIn + ", " +
                "mIsAuthenticatorBased: " + mLoginType;
    }

    /**
     * Creates a new record.
     * @param userIdentification identification of the user.
     * @param mappingId the user id.
     * @param clientId the client id.
     * @param signedIn indicates that the user is currently signed in or not.
     * @param loginType indicates the type of login.
     * @param authority the authority of the record.
     * @param loginApp app that was used to login
     * @param loginTimestamp timestamp of the last login
     */
    public ContactUserRecord(final String userIdentification,
            final String mappingId,
            final String clientId,
            final boolean signedIn,
            final LoginConstants.LoginType loginType,
            final String authority,
            final String loginApp,
            final Long loginTimestamp) {
        // Assigns every argument as given, with no checks, so any of the references may be null.
        this.mIdentificationUser = userIdentification;
        this.mUserId = mappingId;
        this.mClientId = clientId;
        this.mUserSignedIn = signedIn;
        this.mLoginType = loginType;
        this.mAuthority = authority;
        this.mLoginApp = loginApp;
        this.mLoginTimestamp = loginTimestamp;
    }

    /**
     * Creates a new record.
     * @param dbCursor a database cursor.
     */
    public ContactUserRecord(Cursor dbCursor, int currentVersion) {
        // Reads from the cursor's current row, so the caller must position the cursor before
        // constructing.
        if (currentVersion >= 750) {
            this.mIdentificationUser = dbCursor.getString(
                    dbCursor.getColumnIndex("IDENTIFICATION_USER"));
            this.mUserId = dbCursor.getString(
                    dbCursor.getColumnIndex("USER_ID"));
            this.mClientId = dbCursor.getString(
                    dbCursor.getColumnIndex("CLIENT_ID"));
            // Only the stored value 1 counts as signed in; any other integer gives false.
            this.mUserSignedIn = dbCursor.getInt(
                    dbCursor.getColumnIndex("USER_SIGNED_IN")) == 1;
            // valueOf throws IllegalArgumentException when the stored name matches no LoginType
            // constant.
            this.mLoginType = LoginConstants.LoginType.valueOf(dbCursor.getString(
                    dbCursor.getColumnIndex("LOGIN_TYPE")));
        }
        if (currentVersion >= 770) {
            this.mAuthority = dbCursor.getString(
                    dbCursor.getColumnIndex("AUTHORITY"));
        }
        if (currentVersion >= 800) {
            this.mLoginApp = dbCursor.getString(
                    dbCursor.getColumnIndex("LOGIN_APP"));
            // getLong is boxed on assignment, so mLoginTimestamp is non-null after a version 800
            // read.
            this.mLoginTimestamp = dbCursor.getLong(
                    dbCursor.getColumnIndex("LOGIN_TIMESTAMP"));
        }
    }


}
