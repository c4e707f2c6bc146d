/*
 * Rebuilds a SignInConfiguration from a safe-parcel by reading tagged fields until the header's
 * end offset. Field id 2 gives the account name and id 5 a nested GoogleSignInOptions; any other
 * id is skipped. ensureAtEnd then checks that reading stopped exactly at the end.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

public final class SignInConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);

        // Each stays null if its field is absent, and the configuration is built with those nulls.
        String accountName = null;
        GoogleSignInOptions googleSignInOptions = null;

        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    accountName = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    googleSignInOptions = SafeParcelReader.createParcelable(parcel, header, GoogleSignInOptions.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);

        return new SignInConfiguration(accountName, googleSignInOptions);
    }

    @Override
    public final Object[] newArray(int size) {
        // Only sizes the array; its elements start null.
        return new SignInConfiguration[size];
    }
}
