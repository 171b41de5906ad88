package VelreBex;

/**
 * How a script variable is passed: into the operation, out of it, or both.
 */
public enum VariableMode
{
  INPUT, OUTPUT, INPUT_OUTPUT
}
