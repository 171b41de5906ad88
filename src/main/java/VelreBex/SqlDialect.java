package VelreBex;

import java.sql.SQLException;
import java.util.List;

/**
 * A SQL dialect: the parse hooks the statement reader offers each statement and expression first (null: not
 * the dialect's own), the format hooks of SqlFormatter, and what a dialect says of its target: driver class,
 * type mapping, value conversion, quoting, MERGE and paging support, and toSql, which writes a statement.
 */
public abstract class SqlDialect extends DialectBase
{
  private String driverClassName;
  private boolean handleOutofRangeExc;

  public SelectStatement parseStatement(SqlTokenizer parser) throws Exception
  {
    return null;
  }

  public Expression parseExpression(SqlTokenizer parser) throws Exception
  {
    return null;
  }

  public abstract TypeMapper getTypeMapper();

  public String getDriverClassName() { return driverClassName; }

  public void setDriverClassName(String driverClassName) { this.driverClassName = driverClassName; }

  // The format that quotes an identifier, such as [%s].
  public abstract String getIdentifierFormat();

  // The java.sql.Types type a value of the type given is sent as.
  public int mapSqlType(int type) { return type; }

  public Object convertValue(Object value, int sqlType) throws SQLException { return value; }

  // Whether a value out of the target's range becomes null rather than an error.
  public boolean isHandleOutofRangeExc() { return handleOutofRangeExc; }

  public void setHandleOutofRangeExc(boolean handle) { this.handleOutofRangeExc = handle; }

  public boolean usesDoubleQuotes() { return true; }

  public boolean supportsMerge() { return false; }

  public boolean supportsLimitOffset() { return true; }

  protected abstract SqlDialect newInstance();

  // A new dialect of the kind (a subclass may make its own, as JtdsDriverAdapter does).
  protected DialectBase createInstance() { return newInstance(); }

  public abstract String buildMergeStatement(String targetName, String sourceName, List<String> identifiers,
      int[] joinedIdentifiers) throws Exception;

  public abstract String getServerVersion() throws Exception;

  public NameResolver getNameResolver() { return new NameResolver(this); }

  // The statement of the item as this dialect writes it.
  public String toSql(BatchItem batch) throws Exception
  {
    return SettingsHolder.create(this).renderStatement(batch.getStatement());
  }
}
