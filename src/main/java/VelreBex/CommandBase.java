package VelreBex;

/**
 * A statement the driver answers itself, without the server: it initializes, builds its result and
 * post-processes it.
 */
abstract class CommandBase
{
  protected SqlConnection context;
  protected VariableScope scope;

  /** Readies the command for the connection; scope holds the variables of the statement (null for none). */
  void open(SqlConnection context, VariableScope scope)
  {
    this.context = context;
    this.scope = scope;
  }

  /** Runs the command. */
  Cursor execute() throws Exception
  {
    initialize();
    return postProcess(createCursor());
  }

  protected abstract void initialize() throws Exception;

  protected abstract Cursor postProcess(Cursor cursor) throws Exception;

  protected abstract Cursor createCursor() throws Exception;
}
