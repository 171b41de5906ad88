package VelreBex;

/**
 * Writes result output as text values or raw bytes.
 */
interface ResultWriter
{
    void writeInt(int value);

    void setEnabled(boolean value);

    void setCount(int count);

    void writeColumnInfo(int index, String colunmName, String typeName, String typeId);

    void writeString(String value);

    void writeValue(TraceLogger logger);

    void writeRow(CertificateValidator validator);

    void writeName(String value);

    void writeObject(DataSink sink);

    void writeKeyword(String keyword);

    void writeSql(String tableName);

    void writeQuoted(String value);

    void writeIdentifier(String value);

    void writeShort(int value);

    boolean hasMore();

    void setAppend(boolean value);

    void flush();

    void writeRaw(String str);

    void writeLong(int value);

    void endRecord();

    void writeBytes(byte[] bytes, int start, int value);

    String formatName(String value);
}
