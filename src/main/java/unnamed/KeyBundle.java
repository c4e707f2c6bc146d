/*
 * Carries a timestamp and three required byte arrays as a parcelable value. The constructor
 * rejects null arrays, and equality and hashing compare array contents. writeToParcel lays the
 * fields out as numbered safe-parcel entries for the CREATOR to read back.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class KeyBundle extends AbstractSafeParcelable {
    public static final Parcelable.Creator<KeyBundle> CREATOR = new KeyBundleCreator();
    public final long timestamp;
    public final byte[] publicKey;
    public final byte[] salt;
    public final byte[] signature;

    public KeyBundle(long timestamp, byte[] publicKey, byte[] salt, byte[] signature) {
        this.timestamp = timestamp;
        // Each array is checked with checkNotNull, which throws on null, so all three array fields
        // are non-null after construction.
        this.publicKey = Preconditions.checkNotNull(publicKey);
        this.salt = Preconditions.checkNotNull(salt);
        this.signature = Preconditions.checkNotNull(signature);
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof KeyBundle)) {
            return false;
        }
        KeyBundle bundle = (KeyBundle) object;
        // Arrays.equals compares contents, so two bundles built from distinct arrays with equal
        // bytes are equal. hashCode hashes the same contents to stay consistent with this.
        return this.timestamp == bundle.timestamp && Arrays.equals(this.publicKey, bundle.publicKey) &&
                Arrays.equals(this.salt, bundle.salt) && Arrays.equals(this.signature, bundle.signature);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.timestamp, Arrays.hashCode(this.publicKey), Arrays.hashCode(this.salt), Arrays.hashCode(this.signature));
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Ids 1 to 4 tag the timestamp, public key, salt and signature, and the reader must use
        // the same ids. finishObjectHeader completes the header opened at begin once all fields
        // are written.
        int begin = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeLong(out, 1, this.timestamp);
        SafeParcelWriter.writeByteArray(out, 2, this.publicKey, false);
        SafeParcelWriter.writeByteArray(out, 3, this.salt, false);
        SafeParcelWriter.writeByteArray(out, 4, this.signature, false);
        SafeParcelWriter.finishObjectHeader(out, begin);
    }
}
