package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

/**
 * Parcelable request options; user, relyingParty, challenge and credentials are required, the rest
 * may be null.
 */
public class AuthRequestOptions extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AuthRequestOptions> CREATOR = new AuthRequestOptionsCreator();
    public final StringTriple user;
    public final CredentialParcel relyingParty;
    public final byte[] challenge;
    public final List credentials;
    public final Double timeoutSeconds;
    public final List extensionList;
    public final AuthenticatorSelection selection;
    public final Integer sequenceNumber;
    public final AttestationConveyance attestation;
    public final MediaType mediaType;
    public final AuthExtensions extensions;

    public AuthRequestOptions(StringTriple user, CredentialParcel credentialParcel, byte[] challenge, List credentials, Double timeoutSeconds, List extensionList, AuthenticatorSelection selection, Integer num, AttestationConveyance attestationConveyance, String str, AuthExtensions authExtensions) {
        this.user = Checks.requireNonNull(user);
        this.relyingParty = Checks.requireNonNull(credentialParcel);
        this.challenge = Checks.requireNonNull(challenge);
        this.credentials = Checks.requireNonNull(credentials);
        this.timeoutSeconds = timeoutSeconds;
        this.extensionList = extensionList;
        this.selection = selection;
        this.sequenceNumber = num;
        this.attestation = attestationConveyance;
        // The media type arrives as a string and is parsed here, so a malformed value fails
        // construction.
        if (str != null) {
            try {
                this.mediaType = MediaType.parse(str);
            } catch (MediaType.ParseException e) {
                // Rethrown unchecked so the constructor needs no throws clause.
                throw new IllegalArgumentException(e);
            }
        } else {
            this.mediaType = null;
        }
        this.extensions = authExtensions;
    }

    public String getMediaType() {
        MediaType mediaType = this.mediaType;
        if (mediaType == null) {
            return null;
        }
        return mediaType.toString();
    }

    public AuthExtensions getExtensions() {
        return this.extensions;
    }

    public AuthenticatorSelection getSelection() {
        return this.selection;
    }

    @Override
    public boolean equals(Object obj) {
        List list;
        if (!(obj instanceof AuthRequestOptions)) {
            return false;
        }
        AuthRequestOptions authRequestOptions = (AuthRequestOptions) obj;
        // Credentials and extension lists are compared with containsAll both ways, so order and
        // duplicates do not matter. Two null extension lists are equal; one null and one non-null
        // are not.
        if (!Equality.equal(this.user, authRequestOptions.user) || !Equality.equal(this.relyingParty, authRequestOptions.relyingParty) || !Arrays.equals(this.challenge, authRequestOptions.challenge) || !Equality.equal(this.timeoutSeconds, authRequestOptions.timeoutSeconds) || !this.credentials.containsAll(authRequestOptions.credentials) || !authRequestOptions.credentials.containsAll(this.credentials) || (((list = this.extensionList) != null || authRequestOptions.extensionList != null) && (list == null || authRequestOptions.extensionList == null || !list.containsAll(authRequestOptions.extensionList) || !authRequestOptions.extensionList.containsAll(this.extensionList)))) {
            return false;
        }
        return Equality.equal(this.selection, authRequestOptions.selection) && Equality.equal(this.sequenceNumber, authRequestOptions.sequenceNumber) && Equality.equal(this.attestation, authRequestOptions.attestation) && Equality.equal(this.mediaType, authRequestOptions.mediaType) && Equality.equal(this.extensions, authRequestOptions.extensions);
    }

    public byte[] getChallenge() {
        return this.challenge;
    }

    public List<ExtensionDescriptor> getExtensionList() {
        return this.extensionList;
    }

    public List<CredentialDescriptor> getCredentials() {
        return this.credentials;
    }

    @Override
    public int hashCode() {
        return Equality.hash(this.user, this.relyingParty, Arrays.hashCode(this.challenge), this.credentials, this.timeoutSeconds, this.extensionList, this.selection, this.sequenceNumber, this.attestation, this.mediaType, this.extensions);
    }

    public Integer getSequenceNumber() {
        return this.sequenceNumber;
    }

    public StringTriple getUser() {
        return this.user;
    }

    public Double getTimeoutSeconds() {
        return this.timeoutSeconds;
    }

    public AttestationConveyance getAttestation() {
        return this.attestation;
    }

    public CredentialParcel getRelyingParty() {
        return this.relyingParty;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field ids 2 to 12 locate each value in the parcel. Renumbering or reusing one changes
        // the parcel layout.
        int beginObjectHeader = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeParcelable(parcel, 2, getUser(), i, false);
        ParcelWriter.writeParcelable(parcel, 3, getRelyingParty(), i, false);
        ParcelWriter.writeByteArray(parcel, 4, getChallenge(), false);
        ParcelWriter.writeTypedList(parcel, 5, getCredentials(), false);
        ParcelWriter.writeDoubleObject(parcel, 6, getTimeoutSeconds(), false);
        ParcelWriter.writeTypedList(parcel, 7, getExtensionList(), false);
        ParcelWriter.writeParcelable(parcel, 8, getSelection(), i, false);
        ParcelWriter.writeIntegerObject(parcel, 9, getSequenceNumber(), false);
        ParcelWriter.writeParcelable(parcel, 10, getAttestation(), i, false);
        // Written as a string, so the media type is parsed again when it is read back.
        ParcelWriter.writeString(parcel, 11, getMediaType(), false);
        ParcelWriter.writeParcelable(parcel, 12, getExtensions(), i, false);
        ParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }

    /**
     * Setters for required fields reject null at once. build passes unset fields as null, and the
     * constructor then checks the required ones.
     */
    public static final class Builder {
        public StringTriple user;
        public CredentialParcel relyingParty;
        public byte[] challenge;
        public List credentials;
        public Double timeoutSeconds;
        public List extensionList;
        public AuthenticatorSelection selection;
        public Integer sequenceNumber;
        public AttestationConveyance attestation;
        public MediaType mediaType;
        public AuthExtensions extensions;

        public AuthRequestOptions build() {
            String str;
            MediaType mediaType = this.mediaType;
            // Converted to a string because the constructor takes the media type as text and
            // parses it.
            if (mediaType == null) {
                str = null;
            } else {
                str = mediaType.toString();
            }
            return new AuthRequestOptions(this.user, this.relyingParty, this.challenge, this.credentials, this.timeoutSeconds, this.extensionList, this.selection, this.sequenceNumber, this.attestation, str, this.extensions);
        }

        public Builder setMediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public Builder setExtensions(AuthExtensions authExtensions) {
            this.extensions = authExtensions;
            return this;
        }

        public Builder setSelection(AuthenticatorSelection authenticatorSelection) {
            this.selection = authenticatorSelection;
            return this;
        }

        public Builder setChallenge(byte[] bArr) {
            this.challenge = Checks.requireNonNull(bArr);
            return this;
        }

        public Builder setExtensionList(List<ExtensionDescriptor> list) {
            this.extensionList = list;
            return this;
        }

        public Builder setCredentials(List<CredentialDescriptor> list) {
            this.credentials = Checks.requireNonNull(list);
            return this;
        }

        public Builder setUser(StringTriple stringTriple) {
            this.user = Checks.requireNonNull(stringTriple);
            return this;
        }

        public Builder setTimeoutSeconds(Double d) {
            this.timeoutSeconds = d;
            return this;
        }

        public Builder setRelyingParty(CredentialParcel credentialParcel) {
            this.relyingParty = Checks.requireNonNull(credentialParcel);
            return this;
        }
    }
}
