package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class KeyBundle extends SafeParcelableBase {
    public static final Parcelable.Creator<KeyBundle> CREATOR = new KeyBundleCreator();
    public final long timestamp;
    public final byte[] publicKey;
    public final byte[] salt;
    public final byte[] signature;

    public KeyBundle(long timestamp, byte[] publicKey, byte[] salt, byte[] signature) {
        this.timestamp = timestamp;
        this.publicKey = Checks.checkNotNull(publicKey);
        this.salt = Checks.checkNotNull(salt);
        this.signature = Checks.checkNotNull(signature);
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof KeyBundle)) {
            return false;
        }
        KeyBundle bundle = (KeyBundle) object;
        return this.timestamp == bundle.timestamp && Arrays.equals(this.publicKey, bundle.publicKey) &&
                Arrays.equals(this.salt, bundle.salt) && Arrays.equals(this.signature, bundle.signature);
    }

    @Override
    public final int hashCode() {
        return Equality.hashCodeOf(this.timestamp, this.publicKey, this.salt, this.signature);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int begin = ParcelWriter.beginObjectHeader(out);
        ParcelWriter.writeLong(out, 1, this.timestamp);
        ParcelWriter.writeByteArray(out, 2, this.publicKey, false);
        ParcelWriter.writeByteArray(out, 3, this.salt, false);
        ParcelWriter.writeByteArray(out, 4, this.signature, false);
        ParcelWriter.finishObjectHeader(out, begin);
    }
}
