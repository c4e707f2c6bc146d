/*
 * Marks one throwable as suppressed by another by calling Throwable.addSuppressed through
 * reflection; the method is looked up once, when ThrowableMethods is initialized. If no such
 * method is found, the call does nothing. Anything thrown by invoke, such as an
 * InvocationTargetException wrapping the target's own exception, is rethrown unchanged and
 * undeclared. createFactory returns a new FallbackThreadLocalRandom each time.
 */
package unnamed;

import kotlin.collections.ArraysKt;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

public class ThrowableSuppressor {

    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        Method method = ThrowableMethods.addSuppressedMethod;
        // A null method means Throwable showed no public addSuppressed taking one Throwable, so
        // suppression is skipped silently.
        if (method != null) {
            try {
                method.invoke(cause, exception);
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }
    }

    public Random createFactory() {
        return new FallbackThreadLocalRandom();
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Under erasure the cast is not checked, so the original throwable escapes as is; the
        // RuntimeException return type exists only so callers can write throw.
        throw (T) thrown;
    }

    public static final class ThrowableMethods {

        public final static ThrowableMethods instance;
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            instance = new ThrowableMethods();
            // getMethods lists public methods only, including inherited ones.
            Method[] throwableMethods = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(throwableMethods, "throwableMethods");
            Method adder = null;
            int length = throwableMethods.length;
            int i = 0;
            while (i < length) {
                Method candidate = throwableMethods[i];
                if (Intrinsics.areEqual(candidate.getName(), "addSuppressed")) {
                    Class[] parameterTypes = candidate.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                    // singleOrNull yields null unless there is exactly one parameter type, so only
                    // the overload taking a single Throwable is chosen.
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                        adder = candidate;
                        break;
                    }
                }
                ++i;
            }

            addSuppressedMethod = adder;

            Method getter = null;
            for (int j = 0; j < throwableMethods.length; j++) {
                Method candidate = throwableMethods[j];
                // Unlike the adder, the getter is matched by name alone, and the first match wins.
                if (Intrinsics.areEqual(candidate.getName(), "getSuppressed")) {
                    getter = candidate;
                    break;
                }
            }

            getSuppressedMethod = getter;
        }
    }

}
