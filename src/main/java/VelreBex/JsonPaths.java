package VelreBex;

/** JSON path text as the JSON functions take it. */
final class JsonPaths
{
  private JsonPaths() {}

  /** The path from the document root: "a.b" and ".a.b" both become "$.a.b", "[0]" becomes "$[0]". */
  static String normalize(String path)
  {
    String p = path == null ? "" : path.trim();
    if (p.startsWith("$")) return p;
    if (p.startsWith(".") || p.startsWith("[")) return "$" + p;
    return p.isEmpty() ? "$" : "$." + p;
  }
}
