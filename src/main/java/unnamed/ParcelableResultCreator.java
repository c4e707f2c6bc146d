package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Rebuilds a RegisterRequest from the field-numbered parcel layout read by ParcelReader.
 */
public final class ParcelableResultCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // end marks where this object's data stops; the loop reads fields until the position reaches
    // it.
    int end = ParcelReader.readObjectHeader(parcel);

    StringTriple triple = null;
    CredentialParcel credential = null;
    AttestationConveyance attestation = null;
    AuthenticatorSelection selection = null;
    ArrayList descriptors = null;

    ArrayList extensionDescriptors = null;

    Integer integerValue = null;
    String stringValue = null;
    Double doubleValue = null;
    AuthExtensions extensions = null;
    byte[] bytes = null;
    // Fields may arrive in any order; a missing field stays null, and a repeated one keeps the
    // last value read.
    while(parcel.dataPosition() < end) {
        int header = ParcelReader.readFieldHeader(parcel);
        switch(ParcelReader.getFieldNumber(header)) {
            case 2: {
                triple = ParcelReader.readParcelable(parcel, header, StringTriple.CREATOR);
                break;
            } case 3: {
                credential = ParcelReader.readParcelable(parcel, header, CredentialParcel.CREATOR);
                break;
            } case 4: {
                bytes = ParcelReader.readByteArray(parcel, header);
                break;
            } case 5: {
                descriptors = ParcelReader.readTypedList(parcel, header, CredentialDescriptor.CREATOR);
                break;
            } case 6: {
                doubleValue = ParcelReader.readDoubleObject(parcel, header);
                break;
            } case 7: {
                extensionDescriptors = ParcelReader.readTypedList(parcel, header, ExtensionDescriptor.CREATOR);
                break;
            } case 8: {
                selection = ParcelReader.readParcelable(parcel, header, AuthenticatorSelection.CREATOR);
                break;
            } case 9: {
                integerValue = ParcelReader.readIntegerObject(parcel, header);
                break;
            } case 10: {
                attestation = ParcelReader.readParcelable(parcel, header, AttestationConveyance.CREATOR);
                break;
            } case 11: {
                stringValue = ParcelReader.readString(parcel, header);
                break;
            } case 12: {
                extensions = ParcelReader.readParcelable(parcel, header, AuthExtensions.CREATOR);
                break;
            } default: {
                // Unknown field numbers, including 1, are skipped, so extra fields do not break
                // reading.
                ParcelReader.skipField(parcel, header);
                break;
            }
        }
    }

    ParcelReader.checkEnd(parcel, end);
    // Constructor order differs from field numbers: bytes (field 4) goes third, after credential.
    return new RegisterRequest(triple, credential, bytes, descriptors, doubleValue, extensionDescriptors, selection, integerValue, attestation, stringValue, extensions);
  }

  @Override
  public final Object[] newArray(int size) {
    // Typed as RegisterRequest, so the returned array can be cast to that type.
    return new RegisterRequest[size];
  }
}
