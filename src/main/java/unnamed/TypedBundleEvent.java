/*
 * Base for events that pair a type string with a Bundle of data.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;

public abstract class TypedBundleEvent {
   public final String type;
   public final Bundle data;
   public static final TypedBundleEvent.Companion companion = new TypedBundleEvent.Companion((DefaultConstructorMarker)null);

   public TypedBundleEvent(String type, Bundle data) {
      super();
      // Both checks throw on null, so type and data are never null once constructed.
      Intrinsics.checkNotNull(type, "type");
      Intrinsics.checkNotNull(data, "data");
      this.type = type;
      this.data = data;
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
