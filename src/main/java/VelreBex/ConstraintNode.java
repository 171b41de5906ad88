package VelreBex;

/**
 * A table constraint of CREATE TABLE or ALTER TABLE ADD: [CONSTRAINT name] PRIMARY KEY | UNIQUE (columns), or
 * FOREIGN KEY (columns) REFERENCES table [(columns)] with its ON DELETE/UPDATE actions as written; CHECK is
 * a CheckNode. options holds CLUSTERED or NONCLUSTERED.
 */
public class ConstraintNode
{
  private final ConstraintKind kind;
  String name;
  String options;
  final ExprList<String> columns = new ExprList<String>();
  TableRef referencedTable;
  final ExprList<String> referencedColumns = new ExprList<String>();
  String actions;

  public ConstraintNode(ConstraintKind kind, String name)
  {
    this.kind = kind;
    this.name = name;
  }

  public ConstraintKind getKind() { return kind; }

  public String getName() { return name; }

  public ExprList<String> getColumns() { return columns; }
}
