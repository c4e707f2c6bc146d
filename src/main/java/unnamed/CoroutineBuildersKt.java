package unnamed;

/**
 * Each method only forwards its arguments; all behaviour lives in the called builders.
 */
public final class CoroutineBuildersKt {
   public static final <T> Flow<T> produceFlow(Scope2 current, CompletableSink context, StartMode start, SuspendBlock<? super Scope2, ? super Continuation<? super T>, ? extends Object> block) {
      return CoroutineBuilders.launch(current, context, start, block);
   }

   // Variant taking a mask of arguments left at their defaults.
   public static Flow produceFlow$default(Scope2 current, CompletableSink context, StartMode start, SuspendBlock block, int mask, Object marker) {
      return CoroutineBuilders.launch$default(current, context, start, block, mask, marker);
   }

   public static final Deferred produceValue(Scope2 current, CompletableSink context, StartMode start, SuspendBlock<? super Scope2, ? super Continuation<? super Unit>, ? extends Object> block) {
      return CoroutineBuilders.launchWithUnit(current, context, start, block);
   }

   // Variant taking a mask of arguments left at their defaults.
   public static Deferred produceValue$default(Scope2 current, CompletableSink context, StartMode start, SuspendBlock block, int mask, Object marker) {
      return CoroutineBuilders.launchWithUnit$default(current, context, start, block, mask, marker);
   }

   public static final <T> T runBlockingScope(CompletableSink context, SuspendBlock<? super Scope2, ? super Continuation<? super T>, ? extends Object> block) {
      return BlockingBuilders.runBlocking(context, block);
   }

   // Variant taking a mask of arguments left at their defaults.
   public static Object runBlockingScope$default(CompletableSink context, SuspendBlock block, int mask, Object marker) {
      return BlockingBuilders.runBlocking$default(context, block, mask, marker);
   }
}
