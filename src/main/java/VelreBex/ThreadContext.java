package VelreBex;

/**
 * What the running thread works for: the status table of the REPLICATE the thread runs, while it runs.
 */
final class ThreadContext
{
  private static final ThreadLocal<Object> CURRENT = new ThreadLocal<Object>();

  private ThreadContext()
  {
  }

  static Object getCurrent()
  {
    return CURRENT.get();
  }

  static Object current()
  {
    return getCurrent();
  }

  /** Sets what the thread works for; null when it is done. */
  static void setCurrent(Object value)
  {
    if (value == null) CURRENT.remove();
    else CURRENT.set(value);
  }
}
