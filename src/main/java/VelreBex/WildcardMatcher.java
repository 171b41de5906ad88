package VelreBex;

import java.nio.file.FileSystems;
import java.nio.file.Paths;

/** Matches a file name against a wildcard pattern (* any run, ? one character, [..] a set), as the JDK's glob does. */
final class WildcardMatcher
{
  private WildcardMatcher() {}

  static boolean matches(String fileName, String pattern)
  {
    return FileSystems.getDefault().getPathMatcher("glob:" + pattern).matches(Paths.get(fileName));
  }
}
