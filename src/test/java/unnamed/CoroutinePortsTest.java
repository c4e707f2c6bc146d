/*
 * Runs Java lambdas as coroutine bodies, each taking a scope and a continuation, and drives them
 * to an end from plain Java with CoroutineBuildersKt.runBlockingScope, which blocks the test
 * thread until its block finishes. The tests cover an eagerly started task's value, a lazy task
 * that runs only when awaited, a scoped block that suspends and resumes, and a failure passed to
 * the caller that awaits it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.DelayKt;

import org.junit.Test;

public class CoroutinePortsTest {

    @Test
    public void aSuspendedTaskRunsToItsResult() throws Exception {
        // With CoroutineStart.DEFAULT the block is scheduled at once, and awaiting it inside the
        // blocking scope yields 6 * 7 = 42.
        Deferred<Integer> task = CoroutineBuilders.launch(ContextProvider.INSTANCE, ProtocolDefaults.getFirstSyntax(),
                CoroutineStart.DEFAULT, (scope, continuation) -> 6 * 7);

        Object result = CoroutineBuildersKt.runBlockingScope(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> task.await(continuation));

        assertEquals(42, result);
    }

    @Test
    public void aLazyTaskRunsOnlyWhenAwaited() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // LAZY keeps the block from running until something starts or awaits it, so the counter
        // must still be zero before the await below.
        Deferred<String> task = CoroutineBuilders.launch(ContextProvider.INSTANCE, EmptyCoroutineContext.INSTANCE,
                CoroutineStart.LAZY, (scope, continuation) -> "run " + runs.incrementAndGet());

        assertFalse(task.isActive());
        assertEquals(0, runs.get());
        // The await starts the lazy task: the counter goes from 0 to 1, so the result is "run 1".
        assertEquals("run 1", CoroutineBuildersKt.runBlockingScope(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> task.await(continuation)));
    }

    @Test
    public void aScopedBlockResumesAfterItsSuspension() throws Exception {
        // delay suspends for 10 ms, so the blocking scope has to wait for the resumption; a block
        // that ends in delay completes with Unit.
        Object result = CoroutineBuildersKt.runBlockingScope(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> ScopeUtils.runScoped((inner, c) -> DelayKt.delay(10, c), continuation));

        assertSame(kotlin.Unit.INSTANCE, result);
    }

    @Test
    public void aFailureReachesTheOneWhoWaits() throws Exception {
        IllegalStateException failure = new IllegalStateException("no mailbox");
        // The block throws at once; await must rethrow an IllegalStateException with the same
        // message, and fail() catches the case where the await returns normally.
        Deferred<Object> task = CoroutineBuilders.launch(ScopeUtils.asScope(EmptyCoroutineContext.INSTANCE),
                ProtocolDefaults.getFirstSyntax(), CoroutineStart.DEFAULT, (scope, continuation) -> {
                    throw failure;
                });
        try {
            CoroutineBuildersKt.runBlockingScope(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> task.await(continuation));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("no mailbox", e.getMessage());
        }
    }
}
