/*
 * Logging interface whose every method does nothing by default, and withCause returns the same
 * instance, so NOOP silently discards all calls.
 */
package unnamed;

public interface LogLevel
{
  static LogLevel NOOP = new LogLevel() {};

  default LogLevel withCause(Throwable cause)
  {
    return this;
  }

  default void log(String message, Object arg1, Object arg2, Object arg3)
  {
  }

  default void log(String message, Object arg)
  {
  }

  default void log(String message)
  {
  }

  default void log(String message, Object arg1, Object arg2)
  {
  }
}
