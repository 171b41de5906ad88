/*
 * Receives record output as calls: named or indexed values, counts, attributes, length-sized text,
 * binary data with null flags, markers, and long records tied to a table id with a lob flag.
 */
package VelreBex;

public interface RecordSink {
  void writeRecord(String Name, int Index, String Value);
  void writeCount(int Count);
  void writeIndexedText(int Index, String Value);
  void writeAttribute(String TypeName, String Value);
  void writeSizedText(int Index, String Value, int Length);
  void writeIndexedValue(int Index, String Value);
  void writeBinary(byte[] Data, String ArrayName, String Before, String After, boolean[] Nulls);
  void writeMarker(String MarkTag);
  void writeIndexCount(int Count);
  void writeLongRecord(int TableId, long NamesSize, int ValuesSize, byte[] Buffer, boolean IsLob);
}
