package VelreBex;

/**
 * A column definition of a CREATE TABLE statement.
 */
public class Column
{
  public String name;
  public String dataType;
  public int size;
  public int scale;
  public boolean nullable = true;
  public String autoIncrement = "";
  public String defaultValue = "";
  public boolean unique;
  public String collation;
  public boolean primaryKey;
}
