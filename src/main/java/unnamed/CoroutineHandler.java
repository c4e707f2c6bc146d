/*
 * Pairs a continuation-taking handle call with a one-argument accept callback.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface CoroutineHandler
{
	Object handle(Object receiver,
	Continuation<? super Unit> $completion);

	void accept(Object it);
}
