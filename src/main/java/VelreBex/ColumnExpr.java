package VelreBex;

/**
 * A column of a statement: [catalog.][schema.][table.]name, or * and table.*; the qualifier is the table part.
 */
public class ColumnExpr extends FunctionCall implements NameReference
{
  private final String type;
  // The parts before the qualifier (catalog, schema), when written.
  String[] prefix;
  // Whether the qualifier was written quoted.
  boolean qualifierQuoted;

  public ColumnExpr(String qualifier, String name, String type)
  {
    super(name, (ExprList<Expression>) null);
    this.qualifier = qualifier;
    this.type = type;
  }

  public ColumnExpr(String name)
  {
    this(null, name, null);
  }

  public String getType() { return type; }

  public boolean isStar() { return "*".equals(name); }
}
