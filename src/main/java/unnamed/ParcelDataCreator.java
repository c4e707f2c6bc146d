/*
 * Reads a safe-parcel object into a ConnectionResult. The header gives the end position, and the
 * loop reads field headers until it gets there. Id 1 is a Bundle, 2 a Feature array, 3 an int and
 * 4 a ParcelableRecord; any other id is skipped. Fields that never appear keep their defaults, 0
 * or null.
 */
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
        int readHeader = SafeParcelReader.validateObjectHeader(parcel);
        int connectionNumber = 0;
        Feature[]  features = null;
        Bundle extras = null;
        ParcelableRecord telemetryConfiguration = null;


        // If an id repeats, its later value replaces the earlier one.
        while(parcel.dataPosition() < readHeader)
        {
            int fieldHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(fieldHeader);

            if(fieldId != 1)
            {
                if(fieldId != 2)
                {
                    if(fieldId != 3)
                    {
                        if(fieldId != 4)
                        {
                            // Skipping unknown ids lets parcels that carry extra fields still be
                            // read.
                            SafeParcelReader.skipUnknownField(parcel, fieldHeader);
                        }
                        else
                        {
                            telemetryConfiguration = SafeParcelReader.createParcelable(parcel, fieldHeader, ParcelableRecord.CREATOR);
                        }
                    }
                    else
                    {
                        connectionNumber = SafeParcelReader.readInt(parcel, fieldHeader);
                    }
                }
                else
                {
                    features = SafeParcelReader.createTypedArray(parcel, fieldHeader, Feature.CREATOR);
                }
            }
            else
            {
                extras = SafeParcelReader.createBundle(parcel, fieldHeader);
            }
        }

        // Checks that reading ended exactly at the object's end position.
        SafeParcelReader.ensureAtEnd(parcel, readHeader);
        // Constructor order is bundle, features, int, record, which differs from the id order.
        return new ConnectionResult(extras, features, connectionNumber, telemetryConfiguration);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new ConnectionResult[size];
    }
}
