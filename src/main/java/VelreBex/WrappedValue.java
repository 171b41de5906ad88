package VelreBex;

/**
 * A script value that stands for the value of its source, owned by another value; reads of the source are told to
 * the script context unless suppressed.
 */
class WrappedValue implements ScriptValue
{
  protected final Cursor value;
  protected final ScriptValue node;
  protected final ScriptContext emitter;
  protected boolean suppressed;

  protected WrappedValue(ScriptContext context, Cursor source, ScriptValue owner)
  {
    this.emitter = context;
    this.value = source;
    this.node = owner;
  }
}
