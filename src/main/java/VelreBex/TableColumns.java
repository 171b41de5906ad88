package VelreBex;

/**
 * The columns of one table, found by name (case-insensitive).
 */
class TableColumns extends ColumnList
{
  TableColumns(ColumnInfo[] columns)
  {
    super(columns);
  }

  ColumnInfo getColumn(String name)
  {
    for (ColumnInfo c : toArray()) if (c.getName().equalsIgnoreCase(name)) return c;
    return null;
  }

  boolean hasColumn(String name) { return getColumn(name) != null; }

  boolean isReadOnly(String name) { return hasColumn(name) && getColumn(name).isReadOnly(); }

  // An attribute of a column (its metadata property), or null.
  String getColumnAttribute(String name, String attribute) { return hasColumn(name) ? getColumn(name).getAttribute(attribute) : null; }
}
