/*
 * Helpers that rethrow a throwable. Errors and runtime exceptions leave unchanged, and propagate
 * wraps checked ones in RuntimeException.
 */
package unnamed;

public final class Throwables
{

  /**
   * The RuntimeException return type lets callers write "throw propagate(t)", but the method never
   * returns normally.
   */
  public static RuntimeException propagate(Throwable throwable)
  {
    throwIfUnchecked(Checks2.checkNotNull(throwable));
    // Reached only for a checked throwable, which is wrapped as the cause.
    throw new RuntimeException(throwable);
  }

  public static <X extends Throwable> void throwIfInstanceOf(Throwable throwable, Class<X> declaredType)
  {
    try {
      // A null throwable or one of a different type makes this method return normally.
      if ((throwable != null) && (declaredType.isInstance(throwable)))
      {
            throw declaredType.cast(throwable);
      }
    }
    catch (Throwable e)
    {
// The throw inside the try lands here, and sneakyThrow rethrows the same object without a checked
// declaration.
throw sneakyThrow(e);
    }
  }

  public static void throwIfUnchecked(Throwable throwable)
  {
    throwIfInstanceOf(throwable, Error.class);
    throwIfInstanceOf(throwable, RuntimeException.class);
  }

// Rethrows any throwable without declaring it as checked.
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
  throw (T)t;
}
}
