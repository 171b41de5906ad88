package VelreBex;

/**
 * A call of a named function, as the reader makes it: name(args), with DISTINCT or ALL in options.
 */
public class NamedFunctionCall extends FunctionCall
{
  public NamedFunctionCall(String name, ExprList<Expression> arguments)
  {
    super(name, arguments);
  }

  public NamedFunctionCall(String name, int location, ExprList<Expression> arguments)
  {
    super(name, location, arguments);
  }

  public NamedFunctionCall(String name, ExprList<Expression> arguments, String options)
  {
    super(name, arguments, options);
  }

  public NamedFunctionCall(String name, String owner, ExprList<Expression> arguments, String options)
  {
    super(name, owner, arguments, options);
  }
}
