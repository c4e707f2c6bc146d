/*
 * Gives each instance this class's simple name, "ClassTag", as a field, and holds a shared, empty
 * Companion instance built through the marker constructor.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ClassTag {
   public final String simpleName = ClassTag.class.getSimpleName();
   public static final Companion DEFAULT = new Companion((DefaultConstructorMarker)null);

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

}
