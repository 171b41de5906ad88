package VelreBex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the files a script names. The text is the encoding of readText (UTF-8 when none); the flag of
 * openWrite appends.
 */
public interface FileService
{
  InputStream openRead(String filepath, String content, boolean ignored) throws IOException, RemoteException;

  OutputStream openWrite(String filepath, String content, boolean append) throws IOException, RemoteException;

  String readText(String file) throws IOException, RemoteException;

  long getLength(String file) throws IOException, RemoteException;
}
