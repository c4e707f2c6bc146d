package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class StatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        PendingIntent pendingIntent = null;
        int end = ParcelReader.validateHeader(parcel);
        int subCode = 0;
        String message = null;
        int code = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    code = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    subCode = ParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    pendingIntent = (PendingIntent) ParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                case 4:
                    message = ParcelReader.createString(parcel, header);
                    break;
                // Unknown ids are skipped, so parcels with extra fields still read.
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new Status2(code, subCode, pendingIntent, message);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Status2[size];
    }
}
