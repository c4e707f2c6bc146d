/*
 * Passes the caller's own Intent through to the launch. parseResult keeps the result code together
 * with the returned intent, which may be null. Companion is an empty, shared instance built
 * through the marker constructor.
 */
package unnamed;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;
import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.content.Intent;

/**
 * Contract that launches the given intent unchanged and wraps the result code and data.
 */
public final class IntentActivityContract extends ActivityResultContract<Intent, ActivityResult> {
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

   @Override
   public Intent createIntent(Context context, Intent input) {
      // Kotlin's null checks throw for a null context or input before the intent is returned.
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(input, "input");
      return input;
   }

   @Override
   public ActivityResult parseResult(int resultCode, Intent intent) {
      return new ActivityResult(resultCode, intent);
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

}
