package VelreBex;

/**
 * A listed file: its path, whether it is a folder, its length and when it last changed (ms since the epoch).
 */
public class FileEntry
{
  public final String path;
  public final boolean directory;
  public final long length;
  public final long lastModified;

  public FileEntry(String path, boolean directory, long length, long lastModified)
  {
    this.path = path;
    this.directory = directory;
    this.length = length;
    this.lastModified = lastModified;
  }
}
