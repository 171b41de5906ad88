package VelreBex;

/**
 * A named parameter of a T-SQL text, given by its name with or without the @.
 */
class SqlParameter extends Parameter
{
  SqlParameter(String name, int type, Object value)
  {
    super(name.startsWith("@") ? name : "@" + name, type, value);
  }
}
