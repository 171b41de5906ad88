package VelreBex;

/**
 * ALTER TABLE ... DROP COLUMN names; the columns are the parameters.
 */
public final class DropColumnAction extends AlterTableAction
{
  public DropColumnAction(ExprList<Column> columns)
  {
    super(AlterCommandType.DROP_COLUMN, columns, false, false, false);
  }
}
