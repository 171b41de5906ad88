package VelreBex;

/**
 * The value mapping of SQL Server; SettingsHolder.create(typeMapper) writes with the SQL Server dialect for it.
 */
public class SqlServerTypeMapper extends TypeMapper
{
  public SqlServerTypeMapper()
  {
    super(new TypeMapping());
  }
}
