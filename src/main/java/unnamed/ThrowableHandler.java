package unnamed;

/**
 * Handler applied to a Throwable; subclasses put their logic in invoke2.
 */
public abstract class ThrowableHandler extends BaseContinuation implements ValueTransform<Throwable, Unit> {
    public abstract void invoke2(Throwable th);
}
