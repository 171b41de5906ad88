package VelreBex;

/**
 * A function call: its name, schema, arguments and modifier (such as DISTINCT). An INSERT's column = value pair
 * is kept as a call named by the column with the value as its one argument.
 */
public class FunctionCall extends Expression
{
  private final String name;
  private final String schema;
  private final ExprList<Expression> arguments;
  private final String options;

  public FunctionCall(String name, String schema, ExprList<Expression> arguments, String options, String text)
  {
    super(text != null ? text : name + "(...)");
    this.name = name;
    this.schema = schema;
    this.arguments = arguments == null ? new ExprList<Expression>() : arguments;
    this.options = options;
  }

  public String getName() { return name; }

  public String getSchema() { return schema; }

  public ExprList<Expression> getArguments() { return arguments; }

  public String getOptions() { return options; }

  /**
   * The value of an assignment: its argument when that is a literal or a bound marker, else no value.
   */
  public BoundsWrapper getValueExpression()
  {
    if (arguments.size() == 1 && arguments.get(0) instanceof BoundsWrapper) return (BoundsWrapper) arguments.get(0);
    return new BoundsWrapper(Bounds.empty());
  }
}
