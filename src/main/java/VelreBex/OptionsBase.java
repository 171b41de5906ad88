package VelreBex;

/**
 * Options whose flags are set as one number; FieldBase takes them as its format code.
 */
public interface OptionsBase
{
  void setFlags(int flags);
}
