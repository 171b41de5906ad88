package VelreBex;

/**
 * A name of up to three parts, catalog.schema.name, as it is written in a statement; missing parts are null.
 * As an expression it is the column of that dotted name.
 */
public class ColumnRef extends ColumnExpr implements TableReference
{
  private final String catalog;
  private final String schema;

  public ColumnRef(String catalog, String schema, String name)
  {
    super(schema, name, null);
    this.catalog = catalog;
    this.schema = schema;
    if (catalog != null) prefix = new String[] { catalog };
  }

  // A column by its name alone.
  public ColumnRef(String name)
  {
    this(null, null, name);
  }

  public String getCatalog() { return catalog; }

  public String getSchema() { return schema; }

  public String getName() { return name; }

  /**
   * The name as T-SQL writes it: each given part in brackets, joined by dots ([db]..[t] when only the schema
   * is missing).
   */
  public String getFullName()
  {
    StringBuilder sb = new StringBuilder();
    if (catalog != null && catalog.length() > 0) sb.append(quote(catalog)).append('.');
    if (schema != null && schema.length() > 0) sb.append(quote(schema)).append('.');
    else if (sb.length() > 0) sb.append('.');
    return sb.append(quote(name)).toString();
  }

  public String getQualifiedName()
  {
    return getFullName();
  }

  private static String quote(String part)
  {
    return "[" + part.replace("]", "]]") + "]";
  }

  @Override
  public String toString()
  {
    return getFullName();
  }
}
