package VelreBex;

import java.util.Vector;

/**
 * A parameter (name=value) of a MIME header value such as a Content-Type.
 */
public class MimeParameter
{
  private final String name;
  private final String value;

  public MimeParameter(String name, String value) {
    this.name = name;
    this.value = value;
  }

  /** The parameters after the first ';' of a header value; quoted values lose their quotes and escapes. */
  public static Vector parse(String header) {
    Vector list = new Vector();
    int i = header == null ? -1 : header.indexOf(';');
    while (i >= 0 && i < header.length()) {
      int eq = header.indexOf('=', i);
      if (eq < 0) break;
      String name = header.substring(i + 1, eq).trim();
      StringBuilder value = new StringBuilder();
      int j = eq + 1;
      while (j < header.length() && header.charAt(j) == ' ') j++;
      if (j < header.length() && header.charAt(j) == '"') {
        for (j++; j < header.length() && header.charAt(j) != '"'; j++) {
          if (header.charAt(j) == '\\' && j + 1 < header.length()) j++;
          value.append(header.charAt(j));
        }
        j = header.indexOf(';', j);
      } else {
        int end = header.indexOf(';', j);
        value.append(header.substring(j, end < 0 ? header.length() : end).trim());
        j = end;
      }
      list.add(new MimeParameter(name, value.toString()));
      i = j;
    }
    return list;
  }

  public boolean hasName(String other) { return name.equalsIgnoreCase(other); }

  public String getName() { return name; }

  public String getValue() { return value; }
}
