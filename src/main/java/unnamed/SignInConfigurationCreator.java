package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

public final class SignInConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end marks where this object's data stops. Fields are read until the position reaches it.
        int end = ParcelReader.readObjectHeader(parcel);

        String accountName = null;
        GoogleSignInOptions googleSignInOptions = null;

        while(parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                // Field ids 2 and 5 must match the writer. Unknown ids are skipped, so fields
                // added later do not break reading.
                case 2:
                    accountName = ParcelReader.readString(parcel, header);
                    break;
                case 5:
                    googleSignInOptions = ParcelReader.readParcelable(parcel, header, GoogleSignInOptions.CREATOR);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        ParcelReader.finishObjectHeader(parcel, end);

        // A field absent from the parcel is passed on as null.
        return new SignInConfiguration(accountName, googleSignInOptions);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInConfiguration[size];
    }
}
