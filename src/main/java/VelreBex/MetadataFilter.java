package VelreBex;

/**
 * Narrows a metadata listing: the column name pattern (LIKE form) a column listing keeps; none keeps every column.
 */
public class MetadataFilter
{
  private final String columnPattern;

  public MetadataFilter()
  {
    this(null);
  }

  public MetadataFilter(String columnPattern)
  {
    this.columnPattern = columnPattern;
  }

  public String getColumnPattern()
  {
    return columnPattern;
  }
}
