package VelreBex;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;

import org.jose4j.json.JsonUtil;

/**
 * Reads a JSON file that holds one object of names and string values, a pair at a time (open, next,
 * getKey, getValue); a file not there yet holds no pairs. The JSON is read with jose4j's JSON parser.
 */
class JsonMapReader
{
  private final String path;
  private final String encoding;
  private Iterator<Map.Entry<String, Object>> entries;
  private Map.Entry<String, Object> current;

  JsonMapReader(String path, String encoding)
  {
    this.path = path;
    this.encoding = encoding;
  }

  void open() throws Exception
  {
    File file = new File(path);
    String text = file.exists() ? new String(Files.readAllBytes(file.toPath()), Charset.forName(encoding)) : "";
    Map<String, Object> map = JsonUtil.parseJson(text.trim().isEmpty() ? "{}" : text);
    entries = map.entrySet().iterator();
  }

  boolean next()
  {
    current = entries.hasNext() ? entries.next() : null;
    return current != null;
  }

  String getKey()
  {
    return current.getKey();
  }

  String getValue()
  {
    return current.getValue() == null ? null : current.getValue().toString();
  }
}
