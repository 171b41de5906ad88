package VelreBex;

/**
 * Makes the columns of a reply from its COLMETADATA, as the metadata provider describes result columns.
 */
class ColumnFactory
{
  public static ResultColumn[] createColumns(SchemaContext context, ValueSlot[] slots, LoginSettings session) throws Exception
  {
    return SynapseDatabaseMetaData.createColumns(context, slots, session);
  }
}
