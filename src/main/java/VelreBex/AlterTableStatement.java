package VelreBex;

/**
 * ALTER TABLE name and its actions (ADD columns, ALTER COLUMN, DROP COLUMN, ADD and DROP CONSTRAINT, ADD FOREIGN
 * KEY), each with the constraint name it was given (IF EXISTS for a DROP that has it; null when none), and the
 * ON DELETE/UPDATE actions of each foreign key as written.
 */
public class AlterTableStatement extends SelectStatement
{
  final ExprList<AlterTableAction> actions = new ExprList<AlterTableAction>();
  final ExprList<String> names = new ExprList<String>();
  final ExprList<String> fkActions = new ExprList<String>();

  public AlterTableStatement(String text)
  {
    super(text, StatementKind.UNPARSED);
  }

  public ExprList<AlterTableAction> getActions() { return actions; }
}
