/*
 * Holds a suspending block as a coroutine that the constructor only creates, with this object as
 * both receiver and completion, so nothing runs until onStart starts it through the catching
 * helper.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class BackgroundJob extends ErrorHandler {
  public final Continuation<Unit> job;

  public BackgroundJob(CoroutineContext parent, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block) {
    super(parent, false);
    this.job = IntrinsicsKt.createCoroutineUnintercepted(block, this, this);
  }

  @Override
  public void onStart() {
    CoroutineUtilsKt.startCoroutineCatching(this.job, this);
  }
}
