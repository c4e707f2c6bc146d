package unnamed;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Job;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/**
 * Each method only forwards its arguments; all behaviour lives in the called builders.
 */
public final class CoroutineBuildersKt {
   public static final <T> Deferred<T> produceFlow(CoroutineScope current, CoroutineContext context, CoroutineStart start, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block) {
      return CoroutineBuilders.launch(current, context, start, block);
   }

   // Variant taking a mask of arguments left at their defaults.
   public static Deferred produceFlow$default(CoroutineScope current, CoroutineContext context, CoroutineStart start, Function2 block, int mask, Object marker) {
      return CoroutineBuilders.launch$default(current, context, start, block, mask, marker);
   }

   public static final Job produceValue(CoroutineScope current, CoroutineContext context, CoroutineStart start, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> block) {
      return CoroutineBuilders.launchWithUnit(current, context, start, block);
   }

   // Variant taking a mask of arguments left at their defaults.
   public static Job produceValue$default(CoroutineScope current, CoroutineContext context, CoroutineStart start, Function2 block, int mask, Object marker) {
      return CoroutineBuilders.launchWithUnit$default(current, context, start, block, mask, marker);
   }

   public static final <T> T runBlockingScope(CoroutineContext context, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block) throws InterruptedException {
      return BuildersKt.runBlocking(context, block);
   }

   // Variant taking a mask of arguments left at their defaults.
   public static Object runBlockingScope$default(CoroutineContext context, Function2 block, int mask, Object marker) throws InterruptedException {
      // Bit 0 of the mask leaves the context at its default, the empty one.
      return BuildersKt.runBlocking((mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context, block);
   }
}
