package VelreBex;

/**
 * The failover of a connection to one server: once the socket has reported the open session lost (the
 * {@link DriverException} of ClusterConnection.run, which is taken as handled), the next failure is failed over.
 * Other failures (a statement the server refuses, a login that fails) are not.
 */
public class ClusterFailover implements FailoverPolicy
{
  private final TraceLogger logger;
  private volatile boolean sessionLost;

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
      this.sessionLost = true;
      return true;
    }
    boolean lost = this.sessionLost;
    this.sessionLost = false;
    if (lost && this.logger != null)
    {
      this.logger.log(2, "[ClusterDataContext]", "The session was lost; connecting again after: " + StringUtil.toMessage(failure));
    }
    return lost;
  }
}
