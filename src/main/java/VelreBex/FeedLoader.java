package VelreBex;

/**
 * Loads a feed into a request: its rows are parsed into the request's response.
 */
public interface FeedLoader
{
  void load(FeedRequest feedRequest, boolean forLoaderRequest) throws RemoteException;
}
