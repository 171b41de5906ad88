package VelreBex;

/**
 * A value a script works with; a {@link WrappedValue} stands for the values of a source.
 */
interface ScriptValue
{
}
