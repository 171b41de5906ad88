package VelreBex;

/**
 * A branch-converter filter of the xz/7z kind: converts the first size bytes in place and
 * returns how many it finished (the rest must come again with more data).
 */
public interface ByteFilter
{
  void reset();

  int process(byte[] data, int size, boolean encoding);

  void setProperties(byte[] props);
}
