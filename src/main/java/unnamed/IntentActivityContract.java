package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.content.Intent;

/**
 * Contract that launches the given intent unchanged and wraps the result code and data.
 */
public final class IntentActivityContract extends z3<Intent, x3> {
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

   @Override
   public Intent createIntent(Context context, Intent input) {
      PM.e(context, "context");
      PM.e(input, "input");
      // The caller's intent is returned as is, so later edits to it affect the launched intent.
      return input;
   }

   @Override
   public x3 parseResult(int resultCode, Intent intent) {
      return new x3(resultCode, intent);
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

}
