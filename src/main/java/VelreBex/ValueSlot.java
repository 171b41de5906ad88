package VelreBex;

/**
 * A column of a result (or a returned parameter): its COLMETADATA entry and where the reader put
 * its current value. The readers name the type {@code type}, {@code typeInfo}, {@code column},
 * {@code metadata} or {@code sqlType}: all hold the same SqlDataType. {@code start}/{@code end}
 * bound the value in the array the reader returned; {@code data} is the copy buffer of values that
 * cross packets, {@code buffer} the buffer PLP values are gathered in.
 */
public class ValueSlot
{
  public final long userType;
  public final int flags;
  /** The flags under the name SynapseDatabaseMetaData reads the nullable bit by. */
  public final int nullableFlags;
  public final SqlDataType type;
  public final SqlDataType typeInfo;
  public final SqlDataType column;
  public final SqlDataType metadata;
  public final SqlDataType sqlType;
  public final String[] nameParts;
  /** The table name parts for a column whose COLMETADATA has none; the codec leaves them unset. */
  public String[] fallbackNames;
  public final String name;
  public final String columnName;
  public boolean encrypted;
  public byte[] encryptionKey;
  public int start;
  public int end;
  public byte[] data;
  public byte[] buffer;

  public ValueSlot(long userType, int flags, SqlDataType type, String[] tableNameParts, String name)
  {
    this.userType = userType;
    this.flags = flags;
    this.nullableFlags = flags;
    this.type = this.typeInfo = this.column = this.metadata = this.sqlType = type;
    this.nameParts = tableNameParts;
    this.name = this.columnName = name;
  }
}
