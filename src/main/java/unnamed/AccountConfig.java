/*
 * Holds one server's connection, login, client-certificate and Azure sign-in settings, and moves
 * them between three forms. loadFromCursor reads a database row by the column positions of
 * CONTENT_PROJECTION, toContentValues builds the values for writing a row, and writeToParcel with
 * the Parcel constructor passes the object between components. The cursor indexes, the value keys
 * and the parcel order must change together whenever a field is added. The setters only assign
 * fields and save nothing themselves, and the two transient fields appear in none of the three
 * forms.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The server settings of one side (receiving or sending) of an account: a row of the HostAuth
 * table. Bit 0 of flags is SSL and bit 3 accepts untrusted certificates. The password is stored
 * encrypted (StringConverter) and held in clear here.
 */
public final class AccountConfig extends Account2 implements Parcelable {

    public static final Uri CONTENT_URI = Uri.parse(Account2.BASE_URI + "/hostauth");

    /**
     * The order of this array is the read contract of loadFromCursor.
     */
    public static final String[] CONTENT_PROJECTION = new String[] {
        "_id", "protocol", "address", "port", "flags", "login", "password", "domain", "accountKey",
        "certAlias", "certPassword", "clientCert", "useAzureSSO", "azureClientId", "certPasscode",
        "certLastExpiryCheckTime", "azureResourceEndpoint"
    };

    public String protocol;
    public String address;
    public int port;
    public int flags;
    public String userName;
    public String password;
    public String domain;
    public long accountKey;
    public String certAlias;
    public String certPassword;
    public byte[] clientCert;
    public boolean useAzureSso;
    public String azureClientId;
    public String certPasscode;
    public long certExpiryCheckTime;
    public String azureResourceEndpoint;

    /**
     * A server certificate waiting for the user's decision; never stored.
     */
    public transient byte[] pendingCertificate;
    /**
     * Set when the connection must use https whatever the flags say; never stored.
     */
    public transient String schemeOverride;

    public AccountConfig() {
        contentUri = CONTENT_URI;
        // A fresh object keeps port -1 until setConnection, configureServer, a cursor or a parcel
        // sets it, and every other field starts at its Java default.
        port = -1;
    }

    public static AccountConfig loadById(Context context, long id) {
        return Account2.loadContentById(context, AccountConfig.class, CONTENT_URI, CONTENT_PROJECTION, id);
    }

    /**
     * Whether the policy of the default account forbids mail notifications.
     */
    public static boolean isNotificationsDisallowed(Context context) {
        // The result is false when the default account has no SyncOptions, so only a loaded
        // options object with oocEnabled set yields true.
        SyncOptions options = SyncOptions.forAccount(context, EmailAccount.getDefaultAccountId(context));
        return options != null && options.oocEnabled;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public void setConnection(String protocol, String address, int port, int flags) {
        this.protocol = protocol;
        this.address = address;
        this.port = port;
        this.flags = flags;
    }

    public void configureServer(String protocol, String address, int port, int flags, String certAlias,
            byte[] clientCert, String certPassword) {
        // Reuses setConnection for the four connection fields, then adds the certificate fields,
        // leaving userName and password untouched.
        setConnection(protocol, address, port, flags);
        this.certAlias = certAlias;
        this.clientCert = clientCert;
        this.certPassword = certPassword;
    }

    public void setAzureSso(boolean useAzureSso, String azureClientId, String azureResourceEndpoint) {
        this.useAzureSso = useAzureSso;
        this.azureClientId = azureClientId;
        this.azureResourceEndpoint = azureResourceEndpoint;
    }

    public void setCertPasscode(String certPasscode) {
        this.certPasscode = certPasscode;
    }

    public boolean isSsl() {
        // The flags are a bit set, so one value can carry several switches: flags 9 (binary 1001)
        // makes both isSsl and allowUntrusted true, while flags 8 makes only allowUntrusted true.
        return (flags & 1) != 0;
    }

    public boolean allowUntrusted() {
        return (flags & 8) != 0;
    }

    @Override
    public void loadFromCursor(Cursor c) {
        // Resetting contentUri means an object filled from any cursor still writes back to the
        // hostauth table.
        contentUri = CONTENT_URI;
        id = c.getLong(0);
        protocol = c.getString(1);
        address = c.getString(2);
        port = c.getInt(3);
        flags = c.getInt(4);
        userName = c.getString(5);
        // toContentValues encodes the password again, so it is only ever plain text in memory, and
        // writeToParcel carries this decoded form.
        password = StringConverter.decode(c.getString(6));
        domain = c.getString(7);
        accountKey = c.getLong(8);
        certAlias = c.getString(9);
        certPassword = c.getString(10);
        clientCert = c.getBlob(11);
        // Only the exact value 1 counts as true, which matches the 1 or 0 that toContentValues
        // writes.
        useAzureSso = c.getInt(12) == 1;
        azureClientId = c.getString(13);
        certPasscode = c.getString(14);
        certExpiryCheckTime = c.getLong(15);
        azureResourceEndpoint = c.getString(16);
    }

    @Override
    public ContentValues toContentValues() {
        // The id and the two transient fields are left out, so the values carry the row's contents
        // but never its _id.
        ContentValues cv = new ContentValues();
        cv.put("protocol", protocol);
        cv.put("address", address);
        cv.put("port", port);
        cv.put("flags", flags);
        cv.put("login", userName);
        cv.put("password", StringConverter.encode(password));
        cv.put("domain", domain);
        cv.put("accountKey", accountKey);
        cv.put("certAlias", certAlias);
        cv.put("certPassword", certPassword);
        cv.put("clientCert", clientCert);
        cv.put("useAzureSSO", useAzureSso ? 1 : 0);
        cv.put("azureClientId", azureClientId);
        cv.put("certPasscode", certPasscode);
        cv.put("certLastExpiryCheckTime", certExpiryCheckTime);
        cv.put("azureResourceEndpoint", azureResourceEndpoint);
        return cv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The reads in AccountConfig(Parcel) must follow this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(protocol);
        dest.writeString(address);
        dest.writeInt(port);
        // The method's flags parameter shadows the field, so this.flags is needed to write the
        // server flags rather than the parcel flags.
        dest.writeInt(this.flags);
        dest.writeString(userName);
        dest.writeString(password);
        dest.writeString(domain);
        dest.writeLong(accountKey);
        dest.writeString(certAlias);
        dest.writeString(certPassword);
        dest.writeByteArray(clientCert);
        dest.writeInt(useAzureSso ? 1 : 0);
        dest.writeString(azureClientId);
        dest.writeString(certPasscode);
        dest.writeLong(certExpiryCheckTime);
        dest.writeString(azureResourceEndpoint);
    }

    public AccountConfig(Parcel in) {
        // A Parcel does not carry contentUri, so it is set here as the constructors and
        // loadFromCursor all do.
        contentUri = CONTENT_URI;
        id = in.readLong();
        protocol = in.readString();
        address = in.readString();
        port = in.readInt();
        flags = in.readInt();
        userName = in.readString();
        password = in.readString();
        domain = in.readString();
        accountKey = in.readLong();
        certAlias = in.readString();
        certPassword = in.readString();
        // createByteArray pairs with writeByteArray, so a null certificate comes back as null
        // rather than an empty array.
        clientCert = in.createByteArray();
        useAzureSso = in.readInt() == 1;
        azureClientId = in.readString();
        certPasscode = in.readString();
        certExpiryCheckTime = in.readLong();
        azureResourceEndpoint = in.readString();
    }

    /**
     * Android finds this CREATOR by name to rebuild AccountConfig objects from a Parcel, and
     * newArray gives typed arrays for parceled lists.
     */
    public static final Parcelable.Creator<AccountConfig> CREATOR = new Parcelable.Creator<AccountConfig>() {
        @Override
        public AccountConfig createFromParcel(Parcel source) {
            return new AccountConfig(source);
        }

        @Override
        public AccountConfig[] newArray(int size) {
            return new AccountConfig[size];
        }
    };
}
