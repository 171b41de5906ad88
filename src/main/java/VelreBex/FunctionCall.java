package VelreBex;

/**
 * A select-list node with a name and arguments: a function call (NamedFunctionCall), a column (ColumnExpr), an
 * operator or CASE, or another expression wrapped (SubExpression). Its owner is the schema of a call; options
 * hold a modifier such as DISTINCT; over is the window of a windowed call. An INSERT's or UPDATE's
 * column = value pair is a call named by the column with the value as its one argument.
 */
public class FunctionCall extends ExpressionNode
{
  private ExprList<Expression> arguments;
  private String owner;
  private String options;
  WindowSpec over;

  public FunctionCall(String name, String owner, ExprList<Expression> arguments, String options, String alias)
  {
    this.name = name;
    this.owner = owner;
    this.arguments = arguments == null ? new ExprList<Expression>() : arguments;
    this.options = options;
    this.alias = alias;
  }

  public FunctionCall(String name, ExprList<Expression> arguments)
  {
    this(name, null, arguments, null, null);
  }

  public FunctionCall(String name, int location, ExprList<Expression> arguments)
  {
    this(name, null, arguments, null, null);
    this.position = location;
  }

  public FunctionCall(String name, String owner, ExprList<Expression> arguments)
  {
    this(name, owner, arguments, null, null);
  }

  public FunctionCall(String name, String owner, ExprList<Expression> arguments, String options)
  {
    this(name, owner, arguments, options, null);
  }

  public FunctionCall(String name, ExprList<Expression> arguments, String options)
  {
    this(name, null, arguments, options, null);
  }

  // A niladic name that is its own alias, such as CURRENT_TIMESTAMP.
  public FunctionCall(String name, String alias)
  {
    this(name, null, null, null, alias);
  }

  public ExprList<Expression> getArguments() { return arguments; }

  public ExprList<Expression> getArgs() { return arguments; }

  public String getSchema() { return owner; }

  public String getOwner() { return owner; }

  public boolean hasOwner() { return owner != null && owner.length() > 0; }

  public String getOptions() { return options; }

  public WindowSpec getOver() { return over; }

  // Takes the alias, quoting and position of another node (a copy made by clone keeps the rest).
  protected void copyFrom(FunctionCall other)
  {
    alias = other.alias;
    quoted = other.quoted;
    position = other.position;
    over = other.over;
  }

  @Override
  public Object clone()
  {
    FunctionCall copy = (FunctionCall) super.clone();
    copy.arguments = new ExprList<Expression>(arguments);
    return copy;
  }

  /**
   * The value of an assignment: its argument when that is a literal or a bound marker, else no value.
   */
  public BoundsWrapper getValueExpression()
  {
    if (arguments.size() == 1 && arguments.get(0) instanceof BoundsWrapper) return (BoundsWrapper) arguments.get(0);
    return new BoundsWrapper(Bounds.empty());
  }
}
