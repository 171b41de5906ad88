package VelreBex;

/**
 * A T-SQL SET statement, read up to its end; it runs on the server as it is written.
 */
public class SetStatement extends SelectStatement
{
  public SetStatement(SqlTokenizer parser, SqlDialect dialect) throws Exception
  {
    super(BatchItem.readToEnd(parser), StatementKind.UNPARSED);
  }
}
