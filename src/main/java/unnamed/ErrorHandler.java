package unnamed;

public class ErrorHandler extends AbstractGenericNode<Unit> {
	
	public ErrorHandler( CompletableSink downstream, boolean tryNext) {
		super( downstream, true, tryNext);
	}
	
	@Override
	public boolean handleException(Throwable e) {
		// Every exception goes to ExceptionDispatch, and the method always returns true.
		ExceptionDispatch.dispatch(getContext(), e);
		return true;
	}
}
