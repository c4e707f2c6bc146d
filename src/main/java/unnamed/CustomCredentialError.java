/*
 * A credential-creation exception that carries a caller-chosen type string, which must be
 * non-empty. The type is passed to the superclass and also kept in the public field that getType
 * reads. Companion has no members and is created once as a static field.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import androidx.credentials.exceptions.CreateCredentialException;

public class CustomCredentialError extends CreateCredentialException {
   public static final CustomCredentialError.Companion Companion = new CustomCredentialError.Companion((DefaultConstructorMarker)null);
   public final String type;

   public CustomCredentialError(String type, CharSequence message) {
      super(type, message);
      this.type = type;
      // An empty type is rejected with IllegalArgumentException. A null type fails first with
      // NullPointerException from length().
      if (!(this.getType().length() > 0)) {
         throw new IllegalArgumentException("type must not be empty");
      }
   }

   public String getType() {
      return this.type;
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
