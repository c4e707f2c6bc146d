/*
 * Carries a payload byte array, account name, kind and token in final fields, compares them by
 * value, and writes them into an Android Parcel through SafeParcelWriter. The constructor rejects
 * a null payload, account name or token but accepts a null kind. CREATOR is the Parcelable.Creator
 * the platform uses to read instances back, so its field numbers must match those written here.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Containing a credential.
 */
public class CredentialParcel extends AbstractSafeParcelable {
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
        // Preconditions.checkNotNull throws NullPointerException on null and otherwise returns its
        // argument, so the assignment and the check happen together.
        this.payload = Preconditions.checkNotNull(payload);
        this.accountName = Preconditions.checkNotNull(accountName);
        this.kind = kind;
        this.token = Preconditions.checkNotNull(token);
    }

    public String getKind() {
        return this.kind;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CredentialParcel)) {
            return false;
        }
        CredentialParcel other = (CredentialParcel) obj;
        // Arrays.equals compares payload contents rather than array identity, and hashCode uses
        // Arrays.hashCode, so two objects that are equal here also hash alike.
        return Arrays.equals(this.payload, other.payload)
                && Objects.equal(this.accountName, other.accountName)
                && Objects.equal(this.kind, other.kind)
                && Objects.equal(this.token, other.token);
    }

    public String getAccountName() {
        return this.accountName;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(Arrays.hashCode(this.payload), this.accountName, this.kind, this.token);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // beginObjectHeader opens a length-prefixed block whose start is kept in begin, and
        // finishObjectHeader closes it with that value. Fields 2 to 5 tag each value inside the
        // block.
        int begin = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeByteArray(
                out,
                2,
                getPayload(),
                false);
        SafeParcelWriter.writeString(
                out,
                3,
                getAccountName(),
                false);
        SafeParcelWriter.writeString(
                out,
                4,
                getKind(),
                false);
        // With false as the last argument a null value is left out rather than written as a null
        // entry; among the four fields only kind can be null here.
        SafeParcelWriter.writeString(
                out,
                5,
                getToken(),
                false);
        SafeParcelWriter.finishObjectHeader(out, begin);
    }
}
