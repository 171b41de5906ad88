package VelreBex;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jose4j.json.JsonUtil;

/**
 * Writes a JSON file of one object of names and string values (open, write each pair, close); close
 * replaces the file, creating it and its folder when they are not there. The JSON is written with jose4j.
 */
class JsonMapWriter
{
  private final String path;
  private final String encoding;
  private Map<String, Object> map;

  JsonMapWriter(String path, String encoding)
  {
    this.path = path;
    this.encoding = encoding;
  }

  void open()
  {
    map = new LinkedHashMap<String, Object>();
  }

  void write(String key, String value)
  {
    map.put(key, value);
  }

  void close() throws Exception
  {
    if (map == null) return;
    File file = new File(path).getAbsoluteFile();
    if (file.getParentFile() != null) file.getParentFile().mkdirs();
    Files.write(file.toPath(), JsonUtil.toJson(map).getBytes(Charset.forName(encoding)));
    map = null;
  }
}
