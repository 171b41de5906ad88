package VelreBex;

/**
 * The file service for paths without a scheme: the local file system.
 */
final class FileServices
{
  private FileServices() {}

  static FileService createDefault(FeedRequest request)
  {
    return new LocalFileService(request);
  }
}
