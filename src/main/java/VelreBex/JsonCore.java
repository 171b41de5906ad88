package VelreBex;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Writes a JSON document a token at a time (objects, keys, string, boolean and raw values) and hands each piece of
 * text and each name and value to its callback. The put calls made while initializing only set defaults and
 * write nothing. Types: 0 OBJECT, 1 ARRAY, 2 STRING, 3 NUMBER, 4 BOOL, 5 NULL.
 */
class JsonCore
{
  public boolean initializing;
  private final JsonCallback events;
  private final StringBuilder out = new StringBuilder();
  private final ArrayList<Level> levels = new ArrayList<Level>();
  private boolean escapeNonAscii, compact, quoteKeys = true, started, rootWritten;
  private String indent = "", newline = "", prefix = "", suffix = "", separator = "";
  private String currentName, currentValue;
  private int type = 5;

  private static final class Level
  {
    final String key;
    final int start;
    final Vector<JsonMember> members = new Vector<JsonMember>();
    String pendingKey;

    Level(String key, int start) { this.key = key; this.start = start; }
  }

  JsonCore(JsonCallback events, Object owner)
  {
    this.events = events;
  }

  void setEscapeNonAscii(boolean value) { escapeNonAscii = value; }
  void setIndent(String value) { indent = value; }
  void setNewline(String value) { newline = value; }
  void setCompact(boolean value) { compact = value; }
  void setQuoteKeys(boolean value) { quoteKeys = value; }
  void setPrefix(String value) { prefix = value; }
  void setSuffix(String value) { suffix = value; }
  void setSeparator(String value) { separator = value; }

  /** The members written so far into the object open now. */
  Vector<JsonMember> getMembers() { return levels.isEmpty() ? new Vector<JsonMember>() : top().members; }
  String getCurrentName() { return currentName; }
  String getCurrentValue() { return currentValue; }
  int getType() { return type; }
  /** How many characters have been written. */
  String getCurrentLength() { return String.valueOf(out.length()); }

  void startObject() throws ErrorCodeException
  {
    String key = beforeValue();
    write("{");
    levels.add(new Level(key, out.length() - 1));
    type = 0;
  }

  void endObject() throws ErrorCodeException
  {
    if (levels.isEmpty()) throw new ErrorCodeException("No object is open.");
    Level level = levels.remove(levels.size() - 1);
    if (level.pendingKey != null) throw new ErrorCodeException("The key '" + level.pendingKey + "' has no value.");
    if (!level.members.isEmpty()) lineBreak();
    write("}");
    type = 0;
    afterValue(level.key, out.substring(level.start), 0);
  }

  void putKey(String key) throws ErrorCodeException
  {
    if (initializing) return;
    if (levels.isEmpty()) throw new ErrorCodeException("A key can only be written inside an object.");
    Level level = top();
    if (level.pendingKey != null) throw new ErrorCodeException("The key '" + level.pendingKey + "' has no value.");
    if (!level.members.isEmpty()) write(",");
    lineBreak();
    write((quoteKeys ? "\"" + escape(key) + "\"" : key) + ":" + separator);
    level.pendingKey = key;
    currentName = key;
    events.onName(key);
  }

  void putString(String value) throws ErrorCodeException
  {
    if (initializing) return;
    if (value == null)
    {
      value(5, "null", null);
      events.onNull();
    }
    else
    {
      value(2, "\"" + escape(value) + "\"", value);
    }
  }

  void putBoolean(boolean value) throws ErrorCodeException
  {
    if (initializing) return;
    value(4, String.valueOf(value), String.valueOf(value));
    events.onBoolean(String.valueOf(value));
  }

  /** Writes the text as it is, as a value; its first character tells its type. */
  void putRaw(String value) throws ErrorCodeException
  {
    if (initializing) return;
    String text = value.trim();
    char c = text.isEmpty() ? ' ' : text.charAt(0);
    int kind = c == '{' ? 0 : c == '[' ? 1 : c == '"' ? 2 : c == 't' || c == 'f' ? 4 : c == 'n' ? 5 : 3;
    value(kind, value, value);
    events.onRaw(value);
    if (kind >= 3) events.onPrimitive(value);
  }

  void putChars(char[] buffer, int index, int count) throws ErrorCodeException
  {
    putString(new String(buffer, index, count));
  }

  boolean hasKey(String key) throws ErrorCodeException
  {
    for (JsonMember member : getMembers()) if (member.getName().equals(key)) return true;
    return false;
  }

  /** Whether an object open now, at any depth, holds the member. */
  boolean hasMember(String key) throws ErrorCodeException
  {
    for (Level level : levels) for (JsonMember member : level.members) if (member.getName().equals(key)) return true;
    return false;
  }

  /** Closes the objects still open and ends the document. */
  void close() throws ErrorCodeException
  {
    while (!levels.isEmpty()) endObject();
    if (started) write(suffix);
    events.onEnd();
  }

  String escape(String value) throws ErrorCodeException
  {
    StringBuilder sb = new StringBuilder(value.length() + 8);
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        case '\b': sb.append("\\b"); break;
        case '\f': sb.append("\\f"); break;
        default:
          if (c < 0x20 || (escapeNonAscii && c > 0x7e)) sb.append(String.format("\\u%04x", (int) c));
          else sb.append(c);
      }
    }
    return sb.toString();
  }

  private Level top() { return levels.get(levels.size() - 1); }

  private void value(int kind, String text, String shown) throws ErrorCodeException
  {
    String key = beforeValue();
    write(text);
    type = kind;
    afterValue(key, shown, kind);
  }

  // the key the value belongs to; a value in an object needs one, and the document holds one value
  private String beforeValue() throws ErrorCodeException
  {
    if (levels.isEmpty())
    {
      if (rootWritten) throw new ErrorCodeException("The document already holds a value.");
      return null;
    }
    if (top().pendingKey == null) throw new ErrorCodeException("A key must be written before a value.");
    return top().pendingKey;
  }

  private void afterValue(String key, String shown, int kind)
  {
    if (levels.isEmpty()) rootWritten = true;
    else
    {
      top().members.add(new JsonMember(key, shown));
      top().pendingKey = null;
    }
    currentValue = shown;
    events.onValue(kind, shown);
  }

  private void lineBreak()
  {
    if (compact || newline.isEmpty()) return;
    StringBuilder sb = new StringBuilder(newline);
    for (int i = 0; i < levels.size(); i++) sb.append(indent);
    write(sb.toString());
  }

  private void write(String text)
  {
    if (!started)
    {
      started = true;
      if (!prefix.isEmpty()) write(prefix);
    }
    if (text.isEmpty()) return;
    out.append(text);
    events.onText(text);
  }
}
