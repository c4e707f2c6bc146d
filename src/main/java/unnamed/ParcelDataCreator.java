package unnamed;

import com.google.android.gms.common.Feature;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelDataCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        // The returned value marks where this object's data ends, and the loop reads fields until
        // that position.
        int readHeader = SafeParcelReader.validateObjectHeader(parcel);
        // Fields that never appear keep these defaults: 0 and null.
        int fieldId = 0;
        Feature[]  parcelableFeatureArr = null;
        Bundle parcelableObject = null;
        ParcelableRecord parcelableHowmonitor = null;


        while(parcel.dataPosition() < readHeader)
        {
            int fieldHeader = SafeParcelReader.readHeader(parcel);
            int fieldId2 = SafeParcelReader.getFieldId(fieldHeader);

            // Field ids map as 1 bundle, 2 typed item array, 3 int, 4 record. Any other id is
            // skipped, so unknown fields do not break reading.
            if(fieldId2 != 1)
            {
                if(fieldId2 != 2)
                {
                    if(fieldId2 != 3)
                    {
                        if(fieldId2 != 4)
                        {
                            SafeParcelReader.skipUnknownField(parcel, fieldHeader);
                        }
                        else
                        {
                            parcelableHowmonitor = SafeParcelReader.createParcelable(parcel, fieldHeader, ParcelableRecord.CREATOR);
                        }
                    }
                    else
                    {
                        fieldId = SafeParcelReader.readInt(parcel, fieldHeader);
                    }
                }
                else
                {
                    parcelableFeatureArr = SafeParcelReader.createTypedArray(parcel, fieldHeader, Feature.CREATOR);
                }
            }
            else
            {
                parcelableObject = SafeParcelReader.createBundle(parcel, fieldHeader);
            }
        }

        // Called with the end position once every field has been consumed.
        SafeParcelReader.ensureAtEnd(parcel, readHeader);
        return new ConnectionResult(parcelableObject, parcelableFeatureArr, fieldId, parcelableHowmonitor);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new ConnectionResult[size];
    }
}
