package VelreBex;

/**
 * TABNAME (0xA4): the tables of a browse-mode result.
 */
public class TabNameToken extends Element
{
  public final ColumnNames[] tables;

  public TabNameToken(ColumnNames[] tables)
  {
    super(164);
    this.tables = tables;
  }
}
