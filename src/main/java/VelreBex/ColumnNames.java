package VelreBex;

/**
 * One table of a TABNAME token: the parts of its name.
 */
public class ColumnNames
{
  public String[] names;
}
