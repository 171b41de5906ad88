package VelreBex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers of the key ring loader: a key ring is a directory holding the key files, or one file.
 */
public class KeyRingFiles
{
  public static boolean isBlank(String s) { return s == null || s.trim().isEmpty(); }

  public static boolean hasKeyFiles(String url, String publicKeyFileName, String secretKeyFileName) { return isDirectory(url); }

  public static void resolvePath(String url, String fileName, TextBuffer path) { path.set(new File(url, fileName).getPath()); }

  public static boolean fileExists(String path) { return new File(path).exists(); }

  public static boolean isDirectory(String path) { return new File(path).isDirectory(); }

  public static void readFileInto(String path, TextBuffer data) {
    try {
      data.setBytes(Files.readAllBytes(new File(path).toPath()));
    } catch (IOException e) {
      throw new NtlmException(116, "Cannot read the key file \"" + path + "\": " + e.getMessage());
    }
  }

  /** Binary OpenPGP data starts with a packet tag, whose high bit is set; armor is text. */
  public static boolean isArmored(byte first) { return (first & 0x80) == 0; }
}
