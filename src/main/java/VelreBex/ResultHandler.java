package VelreBex;

/**
 * Takes the rows that an operation run by a {@link FeedRequest} gives, one body at a time.
 */
interface ResultHandler
{
  void loadProfiles(FeedRequest session, RequestBody input) throws OperationException;
}
