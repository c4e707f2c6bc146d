package unnamed;

public interface CoroutineHandler
{
	/**
	 * handle takes a receiver plus a completion; accept takes a single value.
	 */
	Object handle(Object receiver,
	Bm<? super LE0> $completion);

	void accept(Object it);
}
