package VelreBex;

/**
 * One column of a COLINFO token: its column and table numbers, status and base-table name.
 */
public class ColInfoField
{
  public int columnNumber;
  public int tableNumber;
  public int status;
  public String columnName;
}
