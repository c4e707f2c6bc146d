/*
 * Holds either a value or an error from a computation. fromCallable catches any Exception from the
 * callable into a failure. getOrThrow hands back the value or rethrows the stored error without
 * wrapping.
 */
package unnamed;

import java.util.concurrent.Callable;

public class Result<T, E extends Throwable> {
   public final T value;
   public final E error;

   public Result(T value, E error) {
      this.value = value;
      this.error = error;
   }

   public static <T, E extends Throwable> Result<T, E> failure(E error) {
      return new Result<>(null, error);
   }

   public static <T> Result<T, Exception> fromCallable(Callable<T> callable) {
      try {
         T value = callable.call();
         return success(value);
      } catch (Exception e) {
         return failure(e);
      }
   }

   public static <T, E extends Throwable> Result<T, E> success(T value) {
      return new Result<>(value, null);
   }

   // Throws the stored error unchecked when there is no value.
   public T getOrThrow() {
      T value = this.value;
      if (value == null) {
         throw Result.<RuntimeException>sneakyThrow(this.error);
      } else {
         return value;
      }
   }

   @SuppressWarnings("unchecked")
   private static <X extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws X {
      throw (X) thrown;
   }
}
