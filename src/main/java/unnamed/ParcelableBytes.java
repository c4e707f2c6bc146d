/*
 * Holds an authenticator's registration result as a safe parcel. Its four arrays are written as
 * fields 2 to 5 inside one object header and read back through ParcelableBytesCreator.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * An authenticator's answer to a registration: the key handle, the client data, the attestation
 * object and the transports it supports.
 */
public class ParcelableBytes extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableBytes> CREATOR = new ParcelableBytesCreator();

    public final byte[] keyHandle;
    public final byte[] clientDataJson;
    public final byte[] attestationObject;
    public final String[] transports;

    public ParcelableBytes(byte[] keyHandle, byte[] clientDataJson, byte[] attestationObject, String[] transports) {
        this.keyHandle = keyHandle;
        this.clientDataJson = clientDataJson;
        this.attestationObject = attestationObject;
        this.transports = transports;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Opens an object header whose length finishObjectHeader fills in once all the fields are
        // written.
        int header = SafeParcelWriter.beginObjectHeader(out);
        // With writeNull false, a null array is left out, so the reader sees no field 2 and keeps
        // its own default.
        SafeParcelWriter.writeByteArray(out, 2, keyHandle, false);
        SafeParcelWriter.writeByteArray(out, 3, clientDataJson, false);
        SafeParcelWriter.writeByteArray(out, 4, attestationObject, false);
        // A reader that does not know field 5 can still skip it by its length.
        SafeParcelWriter.writeStringArray(out, 5, transports, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
