package unnamed;

public final class BackgroundJob extends ErrorHandler {
  public final Continuation<Unit> job;

  public BackgroundJob(CompletableSink parent, SuspendBlock<? super Scope2, ? super Continuation<? super Unit>, ?> block) {
    super(parent, false);
    // The coroutine is created unstarted. Nothing runs until onStart starts it.
    this.job = CoroutineIntrinsics.createUnintercepted(block, this, this);
  }

  @Override
  public void onStart() {
    CoroutineStarter.startCoroutineCatching(this.job, this);
  }
}
