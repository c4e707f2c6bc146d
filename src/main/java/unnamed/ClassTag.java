package unnamed;

public final class ClassTag {
   public final String simpleName = ClassTag.class.getSimpleName();
   public static final Companion DEFAULT = new Companion((Rr)null);

   public static final class Companion {
      public Companion() {
      }

      /**
       * The marker is ignored and only selects this constructor.
       */
      public Companion(Rr marker) {
         this();
      }
   }

}
