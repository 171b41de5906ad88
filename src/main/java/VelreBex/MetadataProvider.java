package VelreBex;

/**
 * A script operation: it reads its inputs from the scope it runs in.
 */
public interface MetadataProvider
{
  void initialize(VariableScope scope) throws OperationException;

  /** The SQL the operation sends, or null when it sends none (it answers from the connection's metadata). */
  default String getCommandText()
  {
    return null;
  }

  /** The name the operation is known by (for the OAuth providers, their scheme). */
  default String getSchemeName()
  {
    return getClass().getSimpleName();
  }
}
