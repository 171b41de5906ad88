package VelreBex;

import java.util.List;

/**
 * A function call as an evaluation node: it evaluates its arguments and hands their values to the scope's function
 * of its name.
 */
abstract class FunctionCallBase implements StatementHandler
{
  private final FunctionCall call;
  private final String name;
  private final List<? extends StatementHandler> arguments;
  protected final Object[] argValues;

  protected FunctionCallBase(FunctionCall call, String name, List<? extends StatementHandler> arguments)
  {
    this.call = call;
    this.name = name;
    this.arguments = arguments;
    this.argValues = new Object[arguments.size()];
  }

  public int getArgumentCount() { return arguments.size(); }

  public StatementHandler getArgument(int index) { return arguments.get(index); }

  protected String resolveName(Scope scope) { return name; }

  protected Function resolveFunction(Scope scope) throws Exception
  {
    Function function = scope.getFunction(resolveName(scope));
    if (function == null)
      throw ErrorFactory.create("Formula", "Unknown function: {0}.", new Object[] { call.getName() });
    return function;
  }

  public Object evaluate(Scope scope, Cursor cursor) throws Exception
  {
    return cursor instanceof QueryResult ? evaluate(scope, (QueryResult) cursor) : invoke(scope, cursor);
  }

  public Object evaluate(Scope scope, QueryResult cursor) throws Exception { return invoke(scope, cursor); }

  private Object invoke(Scope scope, Cursor cursor) throws Exception
  {
    Function function = resolveFunction(scope);
    for (int i = 0; i < argValues.length; i++)
      argValues[i] = getArgument(i).evaluate(scope, cursor);
    return function.invoke(resolveName(scope), argValues);
  }

  @Override
  public DataTypeInfo getResultType(Scope scope) throws Exception { return resolveFunction(scope).getTypeInfo(resolveName(scope)); }

  @Override
  public Object execute(Scope scope, Cursor cursor) throws Exception { return evaluate(scope, cursor); }

  @Override
  public DataTypeInfo getTypeInfo(Scope scope) throws Exception { return getResultType(scope); }

  @Override
  public Function getFunction(Scope scope) throws Exception { return resolveFunction(scope); }

  @Override
  public boolean isSupported() throws Exception
  {
    for (StatementHandler argument : arguments)
      if (!argument.isSupported()) return false;
    return true;
  }
}
