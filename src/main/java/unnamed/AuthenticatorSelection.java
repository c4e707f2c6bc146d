/*
 * Holds the WebAuthn authenticator selection criteria as a parcelable value. The constructor turns
 * string forms into enum values, and the Builder supplies those strings from enums. getResidentKey
 * derives a requirement from the legacy boolean flag when no explicit requirement is set. equals,
 * hashCode and writeToParcel all go through that derived value.
 */
package unnamed;

import com.google.android.gms.fido.fido2.api.common.Attachment;
import com.google.android.gms.fido.fido2.api.common.ResidentKeyRequirement;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import android.os.Parcel;
import android.os.Parcelable;

/** Criteria for choosing an authenticator: attachment, resident key and user verification. */
public class AuthenticatorSelection extends AbstractSafeParcelable {
  public static class Builder {
    public Attachment attachment;
    public Boolean requireResidentKey;
    public ResidentKeyRequirement residentKey;

    public Builder() {}

    /**
     * The Builder has no user verification setter and always passes null for it, so selections
     * built this way never carry one.
     */
    public AuthenticatorSelection build() {
      return new AuthenticatorSelection(
          attachment == null ? null : attachment.toString(),
          requireResidentKey,
          null,
          residentKey == null ? null : residentKey.toString());
    }

    public Builder setAttachment(Attachment attachment) {
      this.attachment = attachment;
      return this;
    }

    public Builder setRequireResidentKey(Boolean requireResidentKey) {
      this.requireResidentKey = requireResidentKey;
      return this;
    }

    public Builder setResidentKey(ResidentKeyRequirement residentKey) {
      this.residentKey = residentKey;
      return this;
    }
  }

  public static final Parcelable.Creator<AuthenticatorSelection> CREATOR = new ValueCreator();

  public final Attachment attachment;

  public final Boolean requireResidentKey;

  public final UserVerification userVerification;

  public final ResidentKeyRequirement residentKey;

  public AuthenticatorSelection(
      String attachment,
      Boolean requireResidentKey,
      String userVerification,
      String residentKey) {
    // Unsupported strings from any of the three enum parsers surface as IllegalArgumentException.
    try {
      this.attachment = attachment == null ? null : Attachment.fromString(attachment);
      this.requireResidentKey = requireResidentKey;
      this.userVerification = userVerification == null ? null : UserVerification.fromString(userVerification);
      this.residentKey = residentKey == null ? null : ResidentKeyRequirement.fromString(residentKey);
    } catch (Attachment.UnsupportedAttachmentException
        | UnsupportedUserVerificationException
        | ResidentKeyRequirement.UnsupportedResidentKeyRequirementException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public String getAttachment() {
    return attachment == null ? null : attachment.toString();
  }

  /** Returns the require resident key flag. */
  public Boolean getRequireResidentKey() {
    return requireResidentKey;
  }

  /**
   * Returns the resident key requirement; when none was set, it is derived from the require
   * resident key flag.
   */
  public ResidentKeyRequirement getResidentKey() {
    // For example, requireResidentKey true with no explicit requirement gives
    // RESIDENT_KEY_REQUIRED; false or null gives null. An explicit requirement always takes
    // precedence over the flag.
    if (residentKey == null) {
      if (requireResidentKey != null && requireResidentKey) {
        return ResidentKeyRequirement.RESIDENT_KEY_REQUIRED;
      }

      return null;
    }
    return residentKey;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof AuthenticatorSelection)) {
      return false;
    }
    final AuthenticatorSelection o = (AuthenticatorSelection) other;
    // Because this compares the derived resident key, a selection with only requireResidentKey
    // true equals one that also sets RESIDENT_KEY_REQUIRED explicitly.
    return Objects.equal(attachment, o.attachment)
        && Objects.equal(requireResidentKey, o.requireResidentKey)
        && Objects.equal(userVerification, o.userVerification)
        && Objects.equal(getResidentKey(), o.getResidentKey());
  }

  public String getResidentKeyString() {
    return getResidentKey() == null ? null : getResidentKey().toString();
  }

  @Override
  public int hashCode() {
    // Uses the same derived value as equals, so equal objects hash alike.
    return Objects.hashCode(attachment, requireResidentKey, userVerification, getResidentKey());
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Fields are written with ids 2 to 5 inside an object header, which finishObjectHeader closes
    // with the total length.
    int start = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeString(out, 2, getAttachment(), false);
    SafeParcelWriter.writeBooleanObject(out, 3, getRequireResidentKey(), false);
    SafeParcelWriter.writeString(out, 4, userVerification == null ? null : userVerification.toString(), false);
    // The derived requirement is written, so an object rebuilt from these values carries an
    // explicit resident key even when only the flag was set.
    SafeParcelWriter.writeString(out, 5, getResidentKeyString(), false);
    SafeParcelWriter.finishObjectHeader(out, start);
  }
}
