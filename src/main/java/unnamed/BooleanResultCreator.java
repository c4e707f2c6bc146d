package unnamed;

import com.google.android.gms.fido.fido2.api.common.UserVerificationMethodExtension;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.os.Parcel;
import android.os.Parcelable;

public final class BooleanResultCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new UserVerificationMethodExtension[i];
    }
    @Override
    public final Object createFromParcel(Parcel parcel) {
        boolean m = false;
        int y = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < y) {
            int p = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(p) != 1) {
                SafeParcelReader.skipUnknownField(parcel, p);
            } else {
                m = SafeParcelReader.readBoolean(parcel, p);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, y);
        return new UserVerificationMethodExtension(m);
    }
}
