package VelreBex;

/**
 * CREATE TABLE name (column definitions, table constraints) and what follows the list as written (such as
 * Synapse's WITH (DISTRIBUTION = ...)). The primary key is kept on its columns, its constraint name in pkName.
 */
public class CreateTableStatement extends SelectStatement
{
  final ExprList<Column> columns = new ExprList<Column>();
  final ExprList<ConstraintNode> constraints = new ExprList<ConstraintNode>();
  String pkName;
  String pkOptions;
  String pkActions;
  String tail;

  public CreateTableStatement(String text)
  {
    super(text, StatementKind.UNPARSED);
  }


  public ExprList<ConstraintNode> getConstraints() { return constraints; }
}
