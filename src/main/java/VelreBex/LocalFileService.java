package VelreBex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of the local file system, by path or file: URI. The search flag "recursive" lists sub-folders too.
 */
class LocalFileService implements ExtendedFileService
{
  private final FeedRequest request;

  LocalFileService(FeedRequest request)
  {
    this.request = request;
  }

  private static File file(String path)
  {
    path = path.replace('\\', '/');
    return path.startsWith("file:") ? new File(URI.create(path)) : new File(path);
  }

  public InputStream openRead(String filepath, String content, boolean ignored) throws IOException
  {
    return new FileInputStream(file(filepath));
  }

  public OutputStream openWrite(String filepath, String content, boolean append) throws IOException
  {
    return new FileOutputStream(file(filepath), append);
  }

  public String readText(String file) throws IOException
  {
    return new String(Files.readAllBytes(file(file).toPath()), "UTF-8");
  }

  public long getLength(String file)
  {
    return file(file).length();
  }

  public FileEntry[] list(String filepath, String pattern, String searchflags) throws RemoteException
  {
    File dir = file(filepath);
    if (!dir.isDirectory()) throw new RemoteException("file_service", "The folder " + filepath + " does not exist.");
    List<FileEntry> entries = new ArrayList<FileEntry>();
    list(dir, pattern == null ? "*" : pattern, searchflags != null && searchflags.toLowerCase().contains("recursive"), entries);
    return entries.toArray(new FileEntry[0]);
  }

  private void list(File dir, String pattern, boolean recursive, List<FileEntry> entries)
  {
    File[] files = dir.listFiles();
    if (files == null) return;
    for (File f : files)
    {
      if (WildcardMatcher.matches(f.getName(), pattern))
        entries.add(new FileEntry(f.getPath(), f.isDirectory(), f.length(), f.lastModified()));
      if (recursive && f.isDirectory()) list(f, pattern, true, entries);
    }
  }

  public boolean exists(String filepath, String name)
  {
    return (name == null ? file(filepath) : new File(file(filepath), name)).exists();
  }

  public String combine(String filepath, String name)
  {
    return new File(file(filepath), name).getPath();
  }

  public String getParent(String filepath)
  {
    return file(filepath).getParent();
  }
}
