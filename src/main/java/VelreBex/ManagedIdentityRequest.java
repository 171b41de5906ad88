package VelreBex;

/**
 * The operation that asks the managed identity endpoint for an access token (AuthScheme=AzureMSI).
 */
public class ManagedIdentityRequest implements MetadataProvider
{
  public void initialize(VariableScope scope) throws OperationException
  {
    throw new UnsupportedOperationException("The managed identity login (AuthScheme=AzureMSI) is not done yet.");
  }
}
