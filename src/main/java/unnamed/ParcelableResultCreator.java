/*
 * Reads AuthRequestOptions from a safe-parcel layout, where each field has a header giving its id
 * and size. createFromParcel reads headers until the object's end position and stores each known
 * field by its id. It skips any other id, then passes the collected values, with null for any that
 * are absent, to the constructor.
 */
package unnamed;

import com.google.android.gms.fido.fido2.api.common.TokenBinding;
import com.google.android.gms.fido.fido2.api.common.AuthenticationExtensions;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Rebuilds a AuthRequestOptions from the field-numbered parcel layout read by SafeParcelReader.
 */
public final class ParcelableResultCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // Reads the object's own header and returns the position where its fields end; stopping there
    // leaves any data after this object for the caller.
    int end = SafeParcelReader.validateObjectHeader(parcel);

    StringTriple triple = null;
    CredentialParcel credential = null;
    TokenBinding attestation = null;
    AuthenticatorSelection selection = null;
    ArrayList descriptors = null;

    ArrayList extensionDescriptors = null;

    Integer integerValue = null;
    String stringValue = null;
    Double doubleValue = null;
    AuthenticationExtensions extensions = null;
    byte[] bytes = null;
    // Fields may arrive in any order, and a repeated id overwrites the earlier value.
    while(parcel.dataPosition() < end) {
        int header = SafeParcelReader.readHeader(parcel);
        switch(SafeParcelReader.getFieldId(header)) {
            // No case exists for field 1, so it is skipped like any unknown id.
            case 2: {
                triple = SafeParcelReader.createParcelable(parcel, header, StringTriple.CREATOR);
                break;
            } case 3: {
                credential = SafeParcelReader.createParcelable(parcel, header, CredentialParcel.CREATOR);
                break;
            } case 4: {
                bytes = SafeParcelReader.createByteArray(parcel, header);
                break;
            } case 5: {
                descriptors = SafeParcelReader.createTypedList(parcel, header, PublicKeyCredentialDescriptor.CREATOR);
                break;
            } case 6: {
                doubleValue = SafeParcelReader.readDoubleObject(parcel, header);
                break;
            } case 7: {
                extensionDescriptors = SafeParcelReader.createTypedList(parcel, header, PublicKeyCredentialParameters.CREATOR);
                break;
            } case 8: {
                selection = SafeParcelReader.createParcelable(parcel, header, AuthenticatorSelection.CREATOR);
                break;
            } case 9: {
                integerValue = SafeParcelReader.readIntegerObject(parcel, header);
                break;
            } case 10: {
                attestation = SafeParcelReader.createParcelable(parcel, header, TokenBinding.CREATOR);
                break;
            } case 11: {
                stringValue = SafeParcelReader.createString(parcel, header);
                break;
            } case 12: {
                extensions = SafeParcelReader.createParcelable(parcel, header, AuthenticationExtensions.CREATOR);
                break;
            } default: {
                // Skips the field using the size in its header, which keeps the reader aligned on
                // the next header.
                SafeParcelReader.skipUnknownField(parcel, header);
                break;
            }
        }
    }

    // Fails unless the read position is exactly at end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    // Arguments follow field ids 2 through 12 in order, so a new field needs both a case and the
    // matching constructor position.
    return new AuthRequestOptions(triple, credential, bytes, descriptors, doubleValue, extensionDescriptors, selection, integerValue, attestation, stringValue, extensions);
  }

  @Override
  public final Object[] newArray(int size) {
    // Typed as AuthRequestOptions, so the returned array can be cast to that type.
    return new AuthRequestOptions[size];
  }
}
