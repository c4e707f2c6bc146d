package unnamed;

import kotlinx.coroutines.CoroutineExceptionHandlerKt;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.AbstractCoroutine;

public class ErrorHandler extends AbstractCoroutine<Unit> {
	
	public ErrorHandler( CoroutineContext downstream, boolean tryNext) {
		super( downstream, true, tryNext);
	}
	
	@Override
	public boolean handleJobException(Throwable e) {
		// Every exception goes to the context's exception handler, and the method always returns true.
		CoroutineExceptionHandlerKt.handleCoroutineException(getContext(), e);
		return true;
	}
}
