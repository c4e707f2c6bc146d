/*
 * Checks function arity at runtime and reports mismatches. getFunctionArity derives an arity from
 * the object's interface types. checkFunctionArity uses it to reject a non-null object of the
 * wrong arity with a ClassCastException. The throw helpers strip this class's frames from that
 * exception's stack trace, so the trace starts at the caller.
 */
package unnamed;

import java.util.Arrays;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.functions.Function6;
import kotlin.jvm.functions.Function8;
import kotlin.jvm.functions.Function9;
import kotlin.jvm.functions.Function10;
import kotlin.jvm.functions.Function11;
import kotlin.jvm.functions.Function12;
import kotlin.jvm.functions.Function13;
import kotlin.jvm.functions.Function14;
import kotlin.jvm.functions.Function15;
import kotlin.jvm.functions.Function16;
import kotlin.jvm.functions.Function17;
import kotlin.jvm.functions.Function18;
import kotlin.jvm.functions.Function19;
import kotlin.jvm.functions.Function20;
import kotlin.jvm.functions.Function21;
import kotlin.jvm.functions.Function22;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public class TypeIntrinsics {
  /**
   * null passes unchecked and is returned as is. Example: a Function2 checked against 3 throws
   * "<class name> cannot be cast to kotlin.jvm.functions.Function3".
   */
  public static Object checkFunctionArity(Object object, int arity) {
    if (object != null && !isFunctionOfArity(object, arity)) {
      throwCastFailure(object, "kotlin.jvm.functions.Function" + arity);
    }
    return object;
  }
  
  /**
   * ArityFunction is tested first, so its own getArity wins over any numbered interface the object
   * also implements. Otherwise the first match in the order 0 to 22 decides, with ValueTransform
   * counting as 1 and TriFunction as 3.
   */
  public static int getFunctionArity(Object function) {
    if ((function instanceof ArityFunction)) {
      return ((ArityFunction)function).getArity();
    }
    if ((function instanceof Function0)) {
      return 0;
    }
    if ((function instanceof ValueTransform)) {
      return 1;
    }
    if ((function instanceof Function2)) {
      return 2;
    }
    if ((function instanceof TriFunction)) {
      return 3;
    }
    if ((function instanceof Function4)) {
      return 4;
    }
    if ((function instanceof Function5)) {
      return 5;
    }
    if ((function instanceof Function6)) {
      return 6;
    }
    if ((function instanceof Function7)) {
      return 7;
    }
    if ((function instanceof Function8)) {
      return 8;
    }
    if ((function instanceof Function9)) {
      return 9;
    }
    if ((function instanceof Function10)) {
      return 10;
    }
    if ((function instanceof Function11)) {
      return 11;
    }
    if ((function instanceof Function12)) {
      return 12;
    }
    if ((function instanceof Function13)) {
      return 13;
    }
    if ((function instanceof Function14)) {
      return 14;
    }
    if ((function instanceof Function15)) {
      return 15;
    }
    if ((function instanceof Function16)) {
      return 16;
    }
    if ((function instanceof Function17)) {
      return 17;
    }
    if ((function instanceof Function18)) {
      return 18;
    }
    if ((function instanceof Function19)) {
      return 19;
    }
    if ((function instanceof Function20)) {
      return 20;
    }
    if ((function instanceof Function21)) {
      return 21;
    }
    if ((function instanceof Function22)) {
      return 22;
    }
    // Anything unmatched, null included, gives -1, so it never equals a valid arity in
    // isFunctionOfArity.
    return -1;
  }
  
  /**
   * Requires both the Function type and a matching arity.
   */
  public static boolean isFunctionOfArity(Object object, int arity) { return ((object instanceof Function)) && (getFunctionArity(object) == arity); }
  
  public static <T extends Throwable> T sanitizeThrowable(T throwable) {
    // Drops the frames of this class from the top of the trace, so that it starts at the caller.
    StackTraceElement[] stack = throwable.getStackTrace();
    // last is the deepest index of a frame from this class, so frames of this class lower in the
    // stack are cut along with everything above them. With no such frame, last stays -1 and the
    // whole trace is kept. Example: [TypeIntrinsics, TypeIntrinsics, Caller, Main] becomes
    // [Caller, Main].
    int last = -1;
    for (int i = 0; i < stack.length; i++) {
      if (TypeIntrinsics.class.getName().equals(stack[i].getClassName())) {
        last = i;
      }
    }
    throwable.setStackTrace(Arrays.copyOfRange(stack, last + 1, stack.length));
    return throwable;
  }
  
  /**
   * Never returns normally: the sanitized exception is thrown from inside this method.
   */
  public static ClassCastException sanitizeCast(ClassCastException e) { throw sanitizeThrowable(e); }
  
  public static void throwCastFailure(Object object, String expectedType) {
    // A null object is named "null" in the message.
    throwClassCast((object == null ? "null" : object.getClass().getName()) + " cannot be cast to " + expectedType);
  }
  
  /**
   * The exception is created here, so this method's frame and the helpers' frames are removed by
   * sanitizeThrowable.
   */
  public static void throwClassCast(String message) { throw sanitizeCast(new ClassCastException(message)); }
}
