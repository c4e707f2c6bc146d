/*
 * Deferred action that, when performed, starts the stored intent from the stored activity for a
 * result under the given request code. A null intent makes perform do nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * This {@link PendingAction} implementation starts an {@link Intent}.
 */
public final class StartActivityAction extends PendingAction {

  public final Intent intent;

  public final Activity activity;

  public final int requestCode;

  public StartActivityAction(Intent intent, Activity activity, int requestCode) {
    this.intent = intent;
    this.activity = activity;
    this.requestCode = requestCode;
  }

  @Override
  public final void perform() {
    Intent intent = this.intent;
    if (intent != null) {
      activity.startActivityForResult(intent, requestCode);
    }
  }
}
