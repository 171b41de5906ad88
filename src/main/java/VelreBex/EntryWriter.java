/*
 * Declares a writer for named items: flags and flag arrays, names, pairs and markers, index-tagged
 * text, values and flags, typed entries, byte blobs with surrounding text and per-element null
 * flags, tables passed as parallel arrays, and blobs tied to a long segment.
 */
package VelreBex;

public interface EntryWriter {
  void writeFlag(String name, boolean value);
  void writeFlags(String name, boolean[] data);
  void writeIndexedName(String name, int index, String value);
  void writeIndexedFlags(String name, int index, boolean[] data);
  void writeIndexedValue(String name, int index, String value);
  void writeName(String name);
  void writeIndexedText(String name, int index, String value);
  void writeEntry(String name, int index, String value, String typeName);
  void writeBlob(String name, byte[] data, String Before, String After, String ArrayName, boolean[] Nulls);
  void writeTable(String name, String TopTag, String ItemTag, int[] Indexes, String[] Names, String[] Values, String[] Types);
  void writePair(String name, String value);
  void writeMarker(String name);
  void writeLongBlob(String name, long segment, byte[] data);
}
