package unnamed;

public class ContentType extends CredentialError {
   public static final ContentType.Companion Companion = new ContentType.Companion((DefaultConstructorMarker)null);
   public final String type;

   public ContentType(String type, CharSequence message) {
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
