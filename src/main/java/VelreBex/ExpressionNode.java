package VelreBex;

/**
 * A named expression node: a column, a call or a condition, with the alias it has in a select list, its
 * qualifier (the table part of a column) and whether its name was written quoted.
 */
public class ExpressionNode extends Expression
{
  protected String name;
  protected String alias;
  protected String qualifier;
  protected boolean quoted;

  public String getName() { return name; }

  public String getAlias() { return alias; }

  public void setAlias(String alias) { this.alias = alias; }

  public boolean hasAlias() { return alias != null && alias.length() > 0; }

  public String getQualifier() { return qualifier; }

  public boolean isQuoted() { return quoted; }

  public int getLocation() { return position; }

  public int getContext() { return position; }

  public int getPosition() { return position; }

  // The value of a column = value pair (FunctionCall); other nodes have none.
  public BoundsWrapper getValueExpression() { return new BoundsWrapper(Bounds.empty()); }
}
