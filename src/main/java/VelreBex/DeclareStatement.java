package VelreBex;

/**
 * A T-SQL DECLARE statement, read up to its end; it runs on the server as it is written.
 */
public class DeclareStatement extends SelectStatement
{
  public DeclareStatement(SqlTokenizer parser, SqlDialect dialect) throws Exception
  {
    super(BatchItem.readToEnd(parser), StatementKind.UNPARSED);
  }
}
