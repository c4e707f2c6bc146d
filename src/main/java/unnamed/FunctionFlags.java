package unnamed;

/**
 * Modifier flags of a reflected function. isSuspend is also declared in a supertype.
 */
public interface FunctionFlags<R> extends ReflectedValue<R>, Callback4<R> {
    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();

    boolean isExternal();
}
