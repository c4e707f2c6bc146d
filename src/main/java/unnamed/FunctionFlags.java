/*
 * Callable function type that adds modifier queries, reporting whether the function is infix,
 * inline, operator, suspend or external.
 */
package unnamed;

import kotlin.reflect.KCallable;

import kotlin.Function;

public interface FunctionFlags<R> extends KCallable<R>, Function<R> {
    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();

    boolean isExternal();
}
