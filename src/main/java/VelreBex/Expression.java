package VelreBex;

/**
 * An expression of a statement: the base of literals, columns, calls, operators and conditions. It is written
 * back as T-SQL by the default writer; position is where it starts in the statement text (-1 when made).
 */
public class Expression implements Cloneable, ExprNode
{
  int position = -1;

  // Whether the value is known without a row; literals are.
  public boolean isConstant() { return false; }

  public Bounds evaluateConstant() { return Bounds.empty(); }

  // The value of a constant expression; other expressions have none.
  public Bounds getValue() { return evaluateConstant(); }

  public boolean isLiteral() { return false; }

  // The typed value of a literal; an expression that is not constant has an empty one.
  public LiteralValue getLiteral() { return getValue(); }

  @Override
  public Object clone()
  {
    try { return super.clone(); }
    catch (CloneNotSupportedException e) { throw new IllegalStateException(e); }
  }

  @Override
  public String toString()
  {
    try { return SettingsHolder.getInstance().format(this); }
    catch (Exception e) { return super.toString(); }
  }

  /** The value of a constant expression. */
  public Bounds evaluate() throws Exception { return evaluateConstant(); }
}
