package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Containing a credential.
 */
public class CredentialParcel extends AbstractSafeParcelable2 {
    public static final Parcelable.Creator<CredentialParcel> CREATOR =
            new CredentialParcelCreator();

    public final byte[] payload;
    public final String accountName;
    public final String kind;
    public final String token;
    public String getToken() {
        return this.token;
    }

    public CredentialParcel(byte[] payload,
                     String accountName,
                     String kind,
                     String token) {
        this.payload = Checks.checkNotNull(payload);
        this.accountName = Checks.checkNotNull(accountName);
        // kind alone is not null-checked, so it may be null.
        this.kind = kind;
        this.token = Checks.checkNotNull(token);
    }

    public String getKind() {
        return this.kind;
    }

    public byte[] getPayload() {
        // Returns the stored array, not a copy; changing its bytes changes equals and hashCode of
        // this object.
        return this.payload;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CredentialParcel)) {
            return false;
        }
        CredentialParcel other = (CredentialParcel) obj;
        // Arrays.equals compares payload bytes by content; == on the arrays would treat equal
        // credentials from separate parcels as different.
        return Arrays.equals(this.payload, other.payload)
                && Equality.isEqual(this.accountName, other.accountName)
                && Equality.isEqual(this.kind, other.kind)
                && Equality.isEqual(this.token, other.token);
    }

    public String getAccountName() {
        return this.accountName;
    }

    @Override
    public int hashCode() {
        return Equality.hashOf(this.payload, this.accountName, this.kind, this.token);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int begin = ParcelWriter.beginObjectHeader(out);
        // Field numbers 2 to 5 tag each value in the written parcel; renumbering changes the
        // layout a reader sees.
        ParcelWriter.writeByteArray(
                out,
                2,
                getPayload(),
                false);
        ParcelWriter.writeString(
                out,
                3,
                getAccountName(),
                false);
        ParcelWriter.writeString(
                out,
                4,
                getKind(),
                false);
        ParcelWriter.writeString(
                out,
                5,
                getToken(),
                false);
        ParcelWriter.finishObjectHeader(out, begin);
    }
}
