package VelreBex;

import java.sql.Types;

/**
 * Makes the columns of a reply from its COLMETADATA: the name, the JDBC type of the TDS type, its size,
 * precision and scale, and the flags (nullable, identity, computed, updatable).
 */
class ColumnFactory
{
  private static final int MAX = 0xFFFF;

  public static ResultColumn[] createColumns(SchemaContext context, ValueSlot[] slots, ConnectionSettings2 session)
  {
    ResultColumn[] columns = new ResultColumn[slots.length];
    for (int i = 0; i < slots.length; i++)
    {
      columns[i] = createColumn(i, slots[i]);
    }
    return columns;
  }

  // The nullable types that stand for several types (INTN, FLTN, MONEYN, DATETIMN) by their size.
  private static ResultColumn createColumn(int ordinal, ValueSlot slot)
  {
    long size = slot.type.maxLength;
    switch (slot.type.typeId)
    {
      case 38: return createColumn(ordinal, slot, size == 1 ? 48 : size == 2 ? 52 : size == 8 ? 127 : 56);
      case 109: return createColumn(ordinal, slot, size == 4 ? 59 : 62);
      case 110: return createColumn(ordinal, slot, size == 4 ? 122 : 60);
      case 111: return createColumn(ordinal, slot, size == 4 ? 58 : 61);
      default: return createColumn(ordinal, slot, slot.type.typeId);
    }
  }

  private static ResultColumn createColumn(int ordinal, ValueSlot slot, int typeId)
  {
    SqlDataType type = slot.type;
    int size = (int) Math.min(type.maxLength, Integer.MAX_VALUE);
    boolean max = type.maxLength == MAX;
    int scale = 0;
    int fraction = type.scale > 0 ? type.scale + 1 : 0;
    int jdbcType;
    String typeName;
    int precision;
    switch (typeId)
    {
      case 48: jdbcType = Types.TINYINT; typeName = "tinyint"; precision = 3; break;
      case 52: jdbcType = Types.SMALLINT; typeName = "smallint"; precision = 5; break;
      case 56: jdbcType = Types.INTEGER; typeName = "int"; precision = 10; break;
      case 127: jdbcType = Types.BIGINT; typeName = "bigint"; precision = 19; break;
      case 50:
      case 104: jdbcType = Types.BIT; typeName = "bit"; precision = 1; break;
      case 59: jdbcType = Types.REAL; typeName = "real"; precision = 7; break;
      case 62: jdbcType = Types.DOUBLE; typeName = "float"; precision = 15; break;
      case 55:
      case 106: jdbcType = Types.DECIMAL; typeName = "decimal"; precision = type.precision; scale = type.scale; break;
      case 63:
      case 108: jdbcType = Types.NUMERIC; typeName = "numeric"; precision = type.precision; scale = type.scale; break;
      case 60: jdbcType = Types.DECIMAL; typeName = "money"; precision = 19; scale = 4; break;
      case 122: jdbcType = Types.DECIMAL; typeName = "smallmoney"; precision = 10; scale = 4; break;
      case 47:
      case 175: jdbcType = Types.CHAR; typeName = "char"; precision = size; break;
      case 39:
      case 167: jdbcType = max ? Types.LONGVARCHAR : Types.VARCHAR; typeName = "varchar"; precision = max ? Integer.MAX_VALUE : size; break;
      case 35: jdbcType = Types.LONGVARCHAR; typeName = "text"; precision = Integer.MAX_VALUE; break;
      case 239: jdbcType = Types.NCHAR; typeName = "nchar"; precision = size / 2; break;
      case 231: jdbcType = max ? Types.LONGNVARCHAR : Types.NVARCHAR; typeName = "nvarchar"; precision = max ? Integer.MAX_VALUE / 2 : size / 2; break;
      case 99: jdbcType = Types.LONGNVARCHAR; typeName = "ntext"; precision = Integer.MAX_VALUE / 2; break;
      case 241: jdbcType = Types.LONGNVARCHAR; typeName = "xml"; precision = Integer.MAX_VALUE / 2; break;
      case 45:
      case 173: jdbcType = Types.BINARY; typeName = "binary"; precision = size; break;
      case 37:
      case 165: jdbcType = max ? Types.LONGVARBINARY : Types.VARBINARY; typeName = "varbinary"; precision = max ? Integer.MAX_VALUE : size; break;
      case 34: jdbcType = Types.LONGVARBINARY; typeName = "image"; precision = Integer.MAX_VALUE; break;
      case 240: jdbcType = Types.VARBINARY; typeName = "udt"; precision = max ? Integer.MAX_VALUE : size; break;
      case 40: jdbcType = Types.DATE; typeName = "date"; precision = 10; break;
      case 41: jdbcType = Types.TIME; typeName = "time"; precision = 8 + fraction; scale = type.scale; break;
      case 42: jdbcType = Types.TIMESTAMP; typeName = "datetime2"; precision = 19 + fraction; scale = type.scale; break;
      case 43: jdbcType = Types.TIMESTAMP; typeName = "datetimeoffset"; precision = 26 + fraction; scale = type.scale; break;
      case 61: jdbcType = Types.TIMESTAMP; typeName = "datetime"; precision = 23; scale = 3; break;
      case 58: jdbcType = Types.TIMESTAMP; typeName = "smalldatetime"; precision = 16; break;
      case 36: jdbcType = 66647; typeName = "uniqueidentifier"; precision = 36; break;
      default: jdbcType = Types.OTHER; typeName = typeId == 98 ? "sql_variant" : "unknown"; precision = size; break;
    }
    boolean dateTime = jdbcType == Types.TIMESTAMP || jdbcType == Types.TIME;
    String table = slot.nameParts != null && slot.nameParts.length > 0 ? slot.nameParts[slot.nameParts.length - 1] : null;
    return new ResultColumn(ordinal, table, slot.name, jdbcType, typeName, precision, scale, dateTime ? scale : precision,
        (slot.flags & 0x01) != 0, ((slot.flags >> 2) & 0x03) == 0, (slot.flags & 0x10) != 0, (slot.flags & 0x20) != 0);
  }
}
