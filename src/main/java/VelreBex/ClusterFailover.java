package VelreBex;

/**
 * The failover of a connection to one server: a failure is failed over when the data connection had a session
 * and has lost it. The socket's report of the loss (the {@link DriverException} of ClusterConnection.run) is
 * taken as handled, so that the next call connects again. Other failures (a statement the server refuses, a
 * login that fails) are not failed over.
 */
public class ClusterFailover implements FailoverPolicy
{
  private final TraceLogger logger;

  public ClusterFailover(TraceLogger logger)
  {
    this.logger = logger;
  }

  public TraceLogger getLogger()
  {
    return this.logger;
  }

  @Override
  public boolean handleFailure(Exception failure, MetadataConnection connection)
  {
    if (failure instanceof DriverException)
    {
      return true;
    }
    ConnectionHandle session = connection instanceof AzureSynapseConnection ? ((AzureSynapseConnection) connection).activeConnection : null;
    boolean lost = session != null && !session.isOpen();
    if (lost && this.logger != null)
    {
      this.logger.log(2, "[ClusterDataContext]", "The session was lost; connecting again after: " + StringUtil.toMessage(failure));
    }
    return lost;
  }
}
