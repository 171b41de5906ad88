/*
 * Every ConnectionHandle call is forwarded to an inner TdsConnection built from shared server
 * info, session, login settings and name. The constructor wires that delegate with the listener, a
 * pipeline, the socket factory and this object as its error handler. open() handles at most one
 * redirect and rebuilds the delegate the same way. run() passes control on to whatever observer
 * setObserver accepted.
 */
package VelreBex;

// Wraps a connection; when opening it is redirected, the connection is rebuilt and reopened against the
// server and port given by the redirect.
class RedirectingConnection implements ConnectionHandle, Task
{
  private ConnectionContext context;
  private AzureSynapseConnection listener;

  private Task observer;

  /**
   * These settings are handed to every delegate and pipeline, so the redirect target written into
   * them in open() is what the replacement connects to.
   */
  private LoginSettings state;
  private ConnectionHandle delegate;

  private String          connectionName;
  private ServerInfo    serverInfo;
  private ConnectionSession            session;

  public RedirectingConnection(ConnectionContext context, ServerInfo serverInfo, LoginSettings state, String connectionName,
                           AzureSynapseConnection listener)
  {
    this.state   = state;
    this.connectionName = connectionName;
    this.serverInfo = serverInfo;
    // The session is created once and reused by every delegate, including one rebuilt after a
    // redirect.
    this.session = SessionFactory.create(context);
    this.context = context;
    this.listener = listener;
    this.delegate = new TdsConnection(this.serverInfo, this.session, this.state, this.connectionName);
    ((TdsConnection) delegate).setEventListener(listener);
    ((TdsConnection) delegate).setPipeline(new ConnectionPipeline(state, context, listener));
    ((TdsConnection) delegate).setSocketFactory(context);
    ((TdsConnection) delegate).setErrorHandler(this);
  }

  @Override
  public final void open() throws Exception
  {
    try
    {
      delegate.open();
    }
    catch(RedirectException redir)
    {
      // detach and close the old connection, then connect again to the redirect target
      ((TdsConnection) delegate).setErrorHandler(null);
      delegate.close();
      // Port and server are overwritten before the new delegate is built, so the new connection
      // uses the redirect target.
      state.port = redir.getPort();
      state.server = redir.getServer();
      delegate = new TdsConnection(this.serverInfo, this.session, this.state, this.connectionName);
      ((TdsConnection) delegate).setEventListener(listener);
      ((TdsConnection) delegate).setPipeline(new ConnectionPipeline(state, context, listener));
      ((TdsConnection) delegate).setSocketFactory(context);
      ((TdsConnection) delegate).setErrorHandler(this);
      // Only one redirect is handled; a RedirectException from this second open propagates to the
      // caller.
      delegate.open();
    }
  }

  public void setObserver(Object t)
  {
    // An argument that is not a Task is ignored and leaves the previous observer in place.
    if(t instanceof Task) observer = (Task)t;
  }

  @Override
  public void run()
  {
    // With no observer set, run does nothing.
    if(observer != null) observer.run();
  }

  @Override
  public final boolean isOpen()
  {
    return delegate.isOpen();
  }

  @Override
  public final void close() throws Exception
  {
    delegate.close();
  }

  @Override
  public final LoginSettings getState()
  {
    return delegate.getState();
  }

  @Override
  public final ConnectionSettings getOptions()
  {
    return delegate.getOptions();
  }

  @Override
  public final void endTransaction(boolean commit) throws Exception
  {
    delegate.endTransaction(commit);
  }

  @Override
  public final boolean isInTransaction()
  {
    return delegate.isInTransaction();
  }

  @Override
  public final void setBatchSize(int batchSize) throws Exception
  {
    delegate.setBatchSize(batchSize);
  }

  @Override
  public final void flush() throws Exception
  {
    delegate.flush();
  }

  @Override
  public final void cancel() throws Exception
  {
    delegate.cancel();
  }

  @Override
  public final boolean isCancelled()
  {
    return delegate.isCancelled();
  }

  @Override
  public final ChunkedChannel getChannel()
  {
    return delegate.getChannel();
  }
}
