package VelreBex;

import java.io.IOException;

/**
 * A file service that also lists folders (the entries whose names match a wildcard pattern) and joins paths.
 */
public interface ExtendedFileService extends FileService
{
  FileEntry[] list(String filepath, String pattern, String searchflags) throws IOException, RemoteException;

  boolean exists(String filepath, String name) throws IOException, RemoteException;

  String combine(String filepath, String name) throws IOException, RemoteException;

  String getParent(String filepath) throws IOException, RemoteException;
}
