package VelreBex;

/**
 * DROP TABLE | VIEW [IF EXISTS] names.
 */
public class DropStatement extends SelectStatement
{
  final String objectType;
  final boolean ifExists;
  final ExprList<TableRef> names = new ExprList<TableRef>();

  public DropStatement(String text, String objectType, boolean ifExists)
  {
    super(text, StatementKind.UNPARSED);
    this.objectType = objectType;
    this.ifExists = ifExists;
  }
}
