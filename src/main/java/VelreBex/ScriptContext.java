package VelreBex;

/**
 * The context a script runs in, told of the events on its values (such as a read of a wrapped value's source).
 */
interface ScriptContext extends ExecutionContext
{
  /** Tells of an event (its code) that happened count times on a value. */
  void emit(ScriptValue node, int event, int count);
}
