package VelreBex;

/**
 * The table a statement writes to, by catalog, schema and name (the reference of the statement's table).
 */
interface TableReference
{
  String getCatalog();

  String getSchema();

  String getName();
}
