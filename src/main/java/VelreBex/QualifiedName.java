package VelreBex;

/**
 * A table's catalog and schema, with the session's defaults where the statement names none: the current
 * database and dbo.
 */
final class QualifiedName
{
  final String catalog;
  final String schema;

  private QualifiedName(String catalog, String schema)
  {
    this.catalog = catalog;
    this.schema = schema;
  }

  static QualifiedName resolve(ColumnRef ref, LoginSettings settings)
  {
    String catalog = StringUtil.isNullOrEmpty(ref.getCatalog()) ? settings.database : ref.getCatalog();
    String schema = StringUtil.isNullOrEmpty(ref.getSchema()) ? "dbo" : ref.getSchema();
    return new QualifiedName(catalog, schema);
  }
}
