/*
 * Parcelable set of credential request options built on FIDO2 library types: a user, a relying
 * party, a challenge and a credential list, plus optional timeout, parameter list, selection,
 * sequence number, token binding, conveyance preference and extensions. Values come in through the
 * constructor, either directly or through Builder.build, and are checked and parsed there. They
 * are never changed afterwards. equals and hashCode treat both lists as sets, and writeToParcel
 * writes every value under a numbered SafeParcel field.
 */
package unnamed;

import com.google.android.gms.fido.fido2.api.common.TokenBinding;
import com.google.android.gms.fido.fido2.api.common.AuthenticationExtensions;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters;
import com.google.android.gms.fido.fido2.api.common.AttestationConveyancePreference;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class AuthRequestOptions extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AuthRequestOptions> CREATOR = new ParcelableResultCreator();
    public final StringTriple user;
    public final CredentialParcel relyingParty;
    public final byte[] challenge;
    /**
     * Required. equals and hashCode compare it as a set, so order and duplicates are ignored.
     */
    public final List credentials;
    public final Double timeoutSeconds;
    /**
     * Optional. equals and hashCode keep null apart from an empty list.
     */
    public final List extensionList;
    public final AuthenticatorSelection selection;
    public final Integer sequenceNumber;
    public final TokenBinding attestation;
    /**
     * Held as the parsed enum, but it crosses the parcel in its string form (see getMediaType).
     */
    public final AttestationConveyancePreference mediaType;
    public final AuthenticationExtensions extensions;

    /**
     * The first four arguments are required: Preconditions.checkNotNull throws
     * NullPointerException when any of them is null, so a Builder that never set one fails here.
     * The remaining arguments may be null.
     */
    public AuthRequestOptions(StringTriple user, CredentialParcel credentialParcel, byte[] challenge, List credentials, Double timeoutSeconds, List extensionList, AuthenticatorSelection selection, Integer sequenceNumber, TokenBinding attestationConveyance, String mediaTypeString, AuthenticationExtensions authExtensions) {
        this.user = Preconditions.checkNotNull(user);
        this.relyingParty = Preconditions.checkNotNull(credentialParcel);
        this.challenge = Preconditions.checkNotNull(challenge);
        this.credentials = Preconditions.checkNotNull(credentials);
        this.timeoutSeconds = timeoutSeconds;
        this.extensionList = extensionList;
        this.selection = selection;
        this.sequenceNumber = sequenceNumber;
        this.attestation = attestationConveyance;
        // A string that AttestationConveyancePreference.fromString rejects is rethrown as
        // IllegalArgumentException, so construction fails rather than silently dropping the value.
        // A null string leaves the field null.
        if (mediaTypeString != null) {
            try {
                this.mediaType = AttestationConveyancePreference.fromString(mediaTypeString);
            } catch (AttestationConveyancePreference.UnsupportedAttestationConveyancePreferenceException e) {
                throw new IllegalArgumentException(e);
            }
        } else {
            this.mediaType = null;
        }
        this.extensions = authExtensions;
    }

    /**
     * Returns the string written as parcel field 11, in the same form the constructor parses, or
     * null when the field is unset.
     */
    public String getMediaType() {
        AttestationConveyancePreference mediaType = this.mediaType;
        if (mediaType == null) {
            return null;
        }
        return mediaType.toString();
    }

    public AuthenticationExtensions getExtensions() {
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
        // challenge is compared by content. credentials and extensionList are compared as sets by
        // checking containsAll in both directions, so [a, b] equals [b, a, a]. For extensionList,
        // two nulls count as equal, while exactly one null makes the objects unequal.
        if (!Objects.equal(this.user, authRequestOptions.user) || !Objects.equal(this.relyingParty, authRequestOptions.relyingParty) || !Arrays.equals(this.challenge, authRequestOptions.challenge) || !Objects.equal(this.timeoutSeconds, authRequestOptions.timeoutSeconds) || !this.credentials.containsAll(authRequestOptions.credentials) || !authRequestOptions.credentials.containsAll(this.credentials) || (((list = this.extensionList) != null || authRequestOptions.extensionList != null) && (list == null || authRequestOptions.extensionList == null || !list.containsAll(authRequestOptions.extensionList) || !authRequestOptions.extensionList.containsAll(this.extensionList)))) {
            return false;
        }
        return Objects.equal(this.selection, authRequestOptions.selection) && Objects.equal(this.sequenceNumber, authRequestOptions.sequenceNumber) && Objects.equal(this.attestation, authRequestOptions.attestation) && Objects.equal(this.mediaType, authRequestOptions.mediaType) && Objects.equal(this.extensions, authRequestOptions.extensions);
    }

    public byte[] getChallenge() {
        return this.challenge;
    }

    public List<PublicKeyCredentialParameters> getExtensionList() {
        return this.extensionList;
    }

    public List<PublicKeyCredentialDescriptor> getCredentials() {
        return this.credentials;
    }

    @Override
    public int hashCode() {
        // The lists are hashed as HashSets so the hash agrees with the set comparison in equals:
        // [a, b] and [b, a, a] give the same set and therefore the same hash. A null extensionList
        // hashes as null.
        return Objects.hashCode(this.user, this.relyingParty, Arrays.hashCode(this.challenge), new HashSet(this.credentials), this.timeoutSeconds, this.extensionList == null ? null : new HashSet(this.extensionList), this.selection, this.sequenceNumber, this.attestation, this.mediaType, this.extensions);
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

    public TokenBinding getAttestation() {
        return this.attestation;
    }

    public CredentialParcel getRelyingParty() {
        return this.relyingParty;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each value is tagged with a field id from 2 to 12 inside one object header, and
        // finishObjectHeader closes that header. Because writeNull is false, null optional values
        // are left out instead of being written as null markers.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 2, getUser(), flags, false);
        SafeParcelWriter.writeParcelable(parcel, 3, getRelyingParty(), flags, false);
        SafeParcelWriter.writeByteArray(parcel, 4, getChallenge(), false);
        SafeParcelWriter.writeTypedList(parcel, 5, getCredentials(), false);
        SafeParcelWriter.writeDoubleObject(parcel, 6, getTimeoutSeconds(), false);
        SafeParcelWriter.writeTypedList(parcel, 7, getExtensionList(), false);
        SafeParcelWriter.writeParcelable(parcel, 8, getSelection(), flags, false);
        SafeParcelWriter.writeIntegerObject(parcel, 9, getSequenceNumber(), false);
        SafeParcelWriter.writeParcelable(parcel, 10, getAttestation(), flags, false);
        SafeParcelWriter.writeString(parcel, 11, getMediaType(), false);
        SafeParcelWriter.writeParcelable(parcel, 12, getExtensions(), flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }

    /**
     * Collects the same values the outer constructor takes. Required values that are left unset
     * are only caught when build calls the constructor.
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
        public TokenBinding attestation;
        public AttestationConveyancePreference mediaType;
        public AuthenticationExtensions extensions;

        /**
         * mediaType is turned into its string form here because the constructor takes a string and
         * parses it back.
         */
        public AuthRequestOptions build() {
            String mediaTypeString;
            AttestationConveyancePreference mediaType = this.mediaType;
            if (mediaType == null) {
                mediaTypeString = null;
            } else {
                mediaTypeString = mediaType.toString();
            }
            return new AuthRequestOptions(this.user, this.relyingParty, this.challenge, this.credentials, this.timeoutSeconds, this.extensionList, this.selection, this.sequenceNumber, this.attestation, mediaTypeString, this.extensions);
        }

        public Builder setMediaType(AttestationConveyancePreference mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public Builder setExtensions(AuthenticationExtensions authExtensions) {
            this.extensions = authExtensions;
            return this;
        }

        public Builder setSelection(AuthenticatorSelection authenticatorSelection) {
            this.selection = authenticatorSelection;
            return this;
        }

        /**
         * The setters for required values reject null at once with NullPointerException, before
         * build is ever called.
         */
        public Builder setChallenge(byte[] challenge) {
            this.challenge = Preconditions.checkNotNull(challenge);
            return this;
        }

        public Builder setExtensionList(List<PublicKeyCredentialParameters> list) {
            this.extensionList = list;
            return this;
        }

        public Builder setCredentials(List<PublicKeyCredentialDescriptor> list) {
            this.credentials = Preconditions.checkNotNull(list);
            return this;
        }

        public Builder setUser(StringTriple stringTriple) {
            this.user = Preconditions.checkNotNull(stringTriple);
            return this;
        }

        public Builder setTimeoutSeconds(Double d) {
            this.timeoutSeconds = d;
            return this;
        }

        public Builder setRelyingParty(CredentialParcel credentialParcel) {
            this.relyingParty = Preconditions.checkNotNull(credentialParcel);
            return this;
        }
    }
}
