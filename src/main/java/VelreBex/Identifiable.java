package VelreBex;

/**
 * A named item that a name can be matched against, such as a niladic function in a column default.
 */
public interface Identifiable
{
  boolean matchesName(String name);

  boolean isReadOnly();

  Bounds getDefaultValue();
}
