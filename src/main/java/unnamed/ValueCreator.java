/*
 * Rebuilds an AuthenticatorSelection from a SafeParcel-encoded Parcel by reading tagged fields up
 * to the end position recorded in the object header, then passing them to the constructor.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.os.Parcel;
import android.os.Parcelable;

public final class ValueCreator implements Parcelable.Creator
{
    public ValueCreator() {
    }

    @Override
    public final Object createFromParcel( Parcel parcel ) {
        int end;
		end = SafeParcelReader.validateObjectHeader( parcel );
        String attachment = null;
        Boolean requireResidentKey = null;
        String userVerification = null;
        String residentKey = null;
        // Fields may arrive in any order. Ids 2 to 5 fill attachment, requireResidentKey,
        // userVerification and residentKey, and any field that is absent stays null. Other ids are
        // skipped, so unknown fields do not stop the read.
        while ( parcel.dataPosition() < end ) {
            int header = SafeParcelReader.readHeader( parcel );
            switch ( SafeParcelReader.getFieldId( header ) ) {
                case 2 : {
                    attachment = SafeParcelReader.createString(parcel,header);
                    continue;
                }
                case 3 : {
                    requireResidentKey = SafeParcelReader.readBooleanObject( parcel, header );
                    continue;
                }
                case 4 : {
                    userVerification = SafeParcelReader.createString(parcel,header);
                    continue;
                }
                case 5 : {
                    residentKey = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                default : {
                    SafeParcelReader.skipUnknownField( parcel, header );
                }
            }
        }
        // Checks that the read position matches the end recorded by validateObjectHeader before
        // the object is built.
        SafeParcelReader.ensureAtEnd( parcel, end );
        return new AuthenticatorSelection( attachment, requireResidentKey, userVerification, residentKey );
    }

    @Override
    public final Object[] newArray( int size ) {
        return new AuthenticatorSelection[size];
    }
}
