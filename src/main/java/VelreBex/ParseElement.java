package VelreBex;

/**
 * An element of a parsed script that runs against a feed request.
 */
public interface ParseElement
{
  void execute(FeedRequest request) throws OperationException;
}
