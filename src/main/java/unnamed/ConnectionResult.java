/*
 * Packs a service's connection reply into a Parcel in the safe-parcel layout. The constructor
 * fixes the four fields once, and writeToParcel writes each one under its own numbered field id,
 * between the start and the finish of an object header.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * What a service hands back on connection: its extras, the features it offers, a connection
 * number and its telemetry configuration.
 */
public class ConnectionResult extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ConnectionResult> CREATOR = new ParcelDataCreator();

    public final Bundle extras;
    public final Feature[] features;
    public final int connectionNumber;
    public final ParcelableRecord telemetryConfiguration;

    public ConnectionResult(Bundle extras, Feature[] features, int connectionNumber,
            ParcelableRecord telemetryConfiguration) {
        this.extras = extras;
        this.features = features;
        this.connectionNumber = connectionNumber;
        this.telemetryConfiguration = telemetryConfiguration;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The ids 1 to 4 are how a reader matches fields, so they must stay in step with the
        // reading side behind CREATOR. The false arguments leave a null value out rather than
        // writing a null entry.
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeBundle(out, 1, extras, false);
        SafeParcelWriter.writeTypedArray(out, 2, features, flags, false);
        SafeParcelWriter.writeInt(out, 3, connectionNumber);
        SafeParcelWriter.writeParcelable(out, 4, telemetryConfiguration, flags, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
