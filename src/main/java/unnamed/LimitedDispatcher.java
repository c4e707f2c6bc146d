/*
 * Runs coroutine tasks on a wrapped dispatcher while allowing at most parallelism of them to run
 * at once. dispatch queues each task and, when a worker slot is free, starts a Worker on the
 * wrapped dispatcher. Each Worker keeps draining the shared queue until it is empty. The
 * runningWorkers counter, changed under lock, tracks the slots in use, and takeTask gives a slot
 * back only after confirming the queue is empty. Delay operations go to the wrapped dispatcher
 * when it implements Delay, otherwise to the default delay.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.DisposableHandle;

import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.DefaultExecutorKt;
import kotlinx.coroutines.internal.LimitedDispatcherKt;
import kotlinx.coroutines.internal.LockFreeTaskQueue;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Delay;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class LimitedDispatcher extends CoroutineDispatcher implements Delay {
   public final CoroutineDispatcher dispatcher;
   public final int parallelism;
   public final Delay workerDispatcher;
   public final LockFreeTaskQueue<Runnable> queue;
   public final Object lock;
   /**
    * Counts the workers holding a slot. It is changed only under lock through
    * runningWorkersUpdater, while dispatch also reads it without the lock as a quick check.
    */
   private volatile int runningWorkers;
   public static final AtomicIntegerFieldUpdater runningWorkersUpdater = AtomicIntegerFieldUpdater.newUpdater(LimitedDispatcher.class, "runningWorkers");

   public LimitedDispatcher(CoroutineDispatcher dispatcher, int parallelism) {
      this.dispatcher = dispatcher;
      this.parallelism = parallelism;
      Delay delay;
      if (dispatcher instanceof Delay) {
         delay = (Delay) dispatcher;
      } else {
         delay = null;
      }

      this.workerDispatcher = delay == null ? DefaultExecutorKt.getDefaultDelay() : delay;
      this.queue = new LockFreeTaskQueue<>(false);
      this.lock = new Object();
   }

   public static final CoroutineDispatcher getDispatcher(LimitedDispatcher limitedDispatcher) {
      return limitedDispatcher.dispatcher;
   }

   public static final Runnable pollTask(LimitedDispatcher limitedDispatcher) {
      return limitedDispatcher.takeTask();
   }

   /**
    * The check and the increment share one synchronized block, so two callers cannot both take the
    * last slot. For example, with parallelism 2 and two workers running, this returns false.
    */
   public final boolean tryAcquireWorker() {
      synchronized (this.lock) {
         if (runningWorkersUpdater.get(this) < this.parallelism) {
            runningWorkersUpdater.incrementAndGet(this);
            return true;
         }
      }
      return false;
   }

   @Override
   public void dispatch(CoroutineContext context, Runnable block) {
      this.queue.addLast(block);
      // The unlocked read avoids the lock when the slots look full. The task is already queued, so
      // a running worker will reach it.
      if (runningWorkersUpdater.get(this) >= this.parallelism || !this.tryAcquireWorker()) {
         return;
      }

      // The task taken here may be an earlier queued one rather than block. If other workers
      // drained the queue in the meantime, takeTask has already released the slot acquired above.
      Runnable task = this.takeTask();
      if (task == null) {
         return;
      }

      this.dispatcher.dispatch(this, new Worker(task));
   }

   @Override
   public CoroutineDispatcher limitedParallelism(int parallelism, String name) {
      LimitedDispatcherKt.checkParallelism(parallelism);
      // A request for at least the current parallelism returns this dispatcher itself. Smaller
      // limits are handled by the base implementation.
      return parallelism >= this.parallelism ? this : super.limitedParallelism(parallelism, name);
   }

   /**
    * Delays are served by the wrapped dispatcher when it can delay, else by the default delay.
    */
   @Override
   public Object delay(long time, Continuation<? super Unit> continuation) {
      return this.workerDispatcher.delay(time, continuation);
   }

   @Override
   public void scheduleResumeAfterDelay(long timeMillis, CancellableContinuation<? super Unit> continuation) {
      this.workerDispatcher.scheduleResumeAfterDelay(timeMillis, continuation);
   }

   @Override
   public DisposableHandle invokeOnTimeout(long timeMillis, Runnable block, CoroutineContext context) {
      return this.workerDispatcher.invokeOnTimeout(timeMillis, block, context);
   }

   /**
    * Returns the next queued task. Once the queue is empty, it releases the caller's worker slot
    * and returns null instead.
    */
   public final Runnable takeTask() {
      while (true) {
         Runnable task = this.queue.removeFirstOrNull();
         if (task != null) {
            return task;
         }

         synchronized (this.lock) {
            // Releasing the slot before rechecking the size under lock covers a dispatch that
            // queued a task after the failed poll but found all slots taken. If the queue is
            // non-empty, the slot is retaken and polling retries.
            runningWorkersUpdater.decrementAndGet(this);
            if (this.queue.getSize() == 0) {
               return null;
            }

            runningWorkersUpdater.incrementAndGet(this);
         }
      }
   }

   public final class Worker implements Runnable {
      public Runnable currentTask;

      public Worker(Runnable currentTask) {
         this.currentTask = currentTask;
      }

      @Override
      public void run() {
         int count = 0;

         while (true) {
            try {
               this.currentTask.run();
            } catch (Throwable e) {
               // A throwing task is reported to the coroutine exception handler with an empty
               // context, and the worker goes on to the next task.
               CoroutineExceptionHandlerKt.handleCoroutineException(EmptyCoroutineContext.INSTANCE, e);
            }

            Runnable next = LimitedDispatcher.pollTask(LimitedDispatcher.this);
            if (next == null) {
               return;
            }

            this.currentTask = next;
            ++count;
            // after 16 tasks the worker is handed back to the dispatcher so other work can run
            if (count >= 16 && LimitedDispatcher.getDispatcher(LimitedDispatcher.this).isDispatchNeeded(LimitedDispatcher.this)) {
               // Re-dispatching this same Worker keeps its slot and its currentTask, so the task
               // it just took runs first when it resumes.
               LimitedDispatcher.getDispatcher(LimitedDispatcher.this).dispatch(LimitedDispatcher.this, this);
               return;
            }
         }
      }
   }
}
