/*
 * Immutable parcelable record of a SignInPassword, an optional tag and a priority, with a Builder
 * to create or copy one. The constructor requires a non-null identifier, so build and toBuilder
 * both fail fast when it is missing. equals compares all three fields while hashCode uses only
 * identifier and tag, which keeps equal keys hashing alike. writeToParcel emits the fields as
 * safe-parcel ids 1 to 3.
 */
package unnamed;

import com.google.android.gms.auth.api.identity.SignInPassword;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableKey extends AbstractSafeParcelable {
   public static final Parcelable.Creator<ParcelableKey> CREATOR = new ParcelableKeyCreator();
   public final SignInPassword identifier;
   public final String tag;
   public final int priority;

   public ParcelableKey(SignInPassword identifier, String tag, int priority) {
      this.identifier = Preconditions.checkNotNull(identifier);
      this.tag = tag;
      this.priority = priority;
   }

   public static ParcelableKey.Builder builder() {
      return new ParcelableKey.Builder();
   }

   /**
    * Copies every field into a new Builder. A null tag is left unset, which leaves the builder's
    * tag null anyway.
    */
   public static ParcelableKey.Builder toBuilder(ParcelableKey key) {
      Preconditions.checkNotNull(key);
      ParcelableKey.Builder builder = builder();
      builder.setIdentifier(key.getIdentifier());
      builder.setPriority(key.priority);
      String tag = key.tag;
      if (tag != null) {
         builder.setTag(tag);
      }

      return builder;
   }

   @Override
   public boolean equals(Object other) {
      if (!(other instanceof ParcelableKey)) {
         return false;
      }

      ParcelableKey key = (ParcelableKey) other;
      return Objects.equal(this.identifier, key.identifier)
            && Objects.equal(this.tag, key.tag)
            && this.priority == key.priority;
   }

   public SignInPassword getIdentifier() {
      return this.identifier;
   }

   @Override
   public int hashCode() {
      return Objects.hashCode(this.identifier, this.tag);
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      // The header wraps the fields so a reader can skip ids it does not know. Ids 1, 2 and 3 must
      // keep matching what the creator reads.
      int header = SafeParcelWriter.beginObjectHeader(parcel);
      SafeParcelWriter.writeParcelable(parcel, 1, this.getIdentifier(), flags, false);
      SafeParcelWriter.writeString(parcel, 2, this.tag, false);
      SafeParcelWriter.writeInt(parcel, 3, this.priority);
      SafeParcelWriter.finishObjectHeader(parcel, header);
   }

   public static final class Builder {
      public SignInPassword identifier;
      public String tag;
      public int priority;

      /**
       * Priority defaults to 0 when never set, and an unset identifier makes the constructor throw
       * NullPointerException.
       */
      public ParcelableKey build() {
         return new ParcelableKey(this.identifier, this.tag, this.priority);
      }

      public ParcelableKey.Builder setIdentifier(SignInPassword identifier) {
         this.identifier = identifier;
         return this;
      }

      public final ParcelableKey.Builder setPriority(int priority) {
         this.priority = priority;
         return this;
      }

      public final ParcelableKey.Builder setTag(String tag) {
         this.tag = tag;
         return this;
      }
   }
}
