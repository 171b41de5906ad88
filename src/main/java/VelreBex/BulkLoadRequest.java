package VelreBex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A bulk load of rows into a table (MS-TDS 2.2.6.1): an INSERT BULK statement naming the given columns,
 * then a BULK_LOAD message (packet type 7) of a COLMETADATA token, a ROW token per row and a DONE token.
 * Each row holds the values of those columns in order, identity and computed columns left out.
 * Its results are one per row: the rows the server reports loaded count 1 each, or all rows share its error.
 */
class BulkLoadRequest implements ResultStream
{
    private final ChunkedChannel channel;
    private final ConnectionSettings settings;
    private final TableRef table;
    private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    private final List<Parameter[]> rows;
    private String error;
    private int loaded;
    private int index = -1;

    BulkLoadRequest(ChunkedChannel channel, ConnectionSettings settings, TableRef table, ColumnInfo[] columns, List<Parameter[]> rows)
    {
        this.channel = channel;
        this.settings = settings;
        this.table = table;
        for (ColumnInfo column : columns)
        {
            if (!column.isIdentity() && !column.isComputed()) this.columns.add(column);
        }
        this.rows = rows;
    }

    /** Sends the statement and the rows; the server's answer is read before this returns. */
    ResultStream execute() throws Exception
    {
        StringBuilder sql = new StringBuilder("insert bulk ").append(table.getQualifiedName()).append(" (");
        for (int i = 0; i < columns.size(); i++)
        {
            sql.append(i > 0 ? ", " : "").append(SqlQuoting.quote(columns.get(i).getName(), "[", "]")).append(' ').append(typeText(columns.get(i)));
        }
        if (!read(new RawBatchEntry(channel, settings, sql.append(')').toString()).execute())) return this;

        long version = settings.getOptions().tdsProtocolVersion;
        SqlDataType[] types = new SqlDataType[columns.size()];
        PacketWriter message = new PacketWriter();
        message.writeByte(0x81);
        message.writeUInt16(types.length);
        for (int i = 0; i < types.length; i++)
        {
            types[i] = typeOf(columns.get(i));
            // flags: nullable, read/write
            TdsCodec.writeParamInfo(message, version, null, columns.get(i).getName(), 0, types[i], (short) (columns.get(i).isNullable() ? 0x05 : 0x04));
        }
        for (Parameter[] row : rows)
        {
            if (row.length != types.length)
            {
                throw new OperationException("BulkLoad", "A row of the bulk load into " + table.getName() + " has " + row.length + " values; the table has " + types.length + " columns to load.");
            }
            message.writeByte(0xD1);
            for (int i = 0; i < types.length; i++)
            {
                TdsCodec.writeParamValue(message, version, types[i], row[i].getValue());
            }
        }
        message.writeByte(0xFD);
        message.writeUInt16(0);
        message.writeUInt16(0);
        message.writeInt64(0L);
        read(new RowStreamReader(channel.send(message.toByteArray(), (short) 7), settings));
        return this;
    }

    // Reads a reply: its error, else its row count. Whether it went well.
    private boolean read(ReplyReader reply) throws Exception
    {
        try
        {
            while (reply.next())
            {
                if (reply.isError()) error = reply.getErrorMessage();
                else loaded = reply.getUpdateCount();
            }
            return error == null;
        }
        finally
        {
            reply.close();
        }
    }

    // The column's type as INSERT BULK names it.
    private static String typeText(ColumnInfo column)
    {
        String name = typeName(column);
        int size = column.getPrecision();
        switch (name)
        {
            case "char": case "varchar": case "binary": case "varbinary": case "nchar": case "nvarchar":
                return name + "(" + (size <= 0 || size > (name.startsWith("n") ? 4000 : 8000) ? "max" : String.valueOf(size)) + ")";
            case "decimal": case "numeric":
                return name + "(" + size + "," + column.getScale() + ")";
            case "time": case "datetime2": case "datetimeoffset":
                return name + "(" + column.getScale() + ")";
            default:
                return name;
        }
    }

    // The server's name of the column's type, which the metadata keeps as SystemDataType.
    private static String typeName(ColumnInfo column)
    {
        String name = column.getProperties() == null ? null : column.getProperties().get("SystemDataType");
        return (name == null ? column.getTypeName() : name).trim().split("[\\s(]")[0].toLowerCase(Locale.ROOT);
    }

    // The TDS type the column's values are sent as.
    private SqlDataType typeOf(ColumnInfo column)
    {
        String name = typeName(column);
        int size = column.getPrecision();
        long length;
        switch (name)
        {
            case "bit": case "tinyint": length = 1; break;
            case "smallint": length = 2; break;
            case "int": case "real": case "smallmoney": case "smalldatetime": length = 4; break;
            case "bigint": case "float": case "money": case "datetime": length = 8; break;
            case "uniqueidentifier": length = 16; break;
            case "decimal": case "numeric": length = size <= 9 ? 5 : size <= 19 ? 9 : size <= 28 ? 13 : 17; break;
            case "nchar": case "nvarchar": length = size <= 0 || size > 4000 ? 0xFFFF : 2 * size; break;
            case "char": case "varchar": case "binary": case "varbinary": length = size <= 0 || size > 8000 ? 0xFFFF : size; break;
            default: length = 0; break;
        }
        SqlDataType type = SqlDataTypeFactory.create(SqlTypeNames.toTypeId(name), settings.getOptions().tdsProtocolVersion, length,
            (short) size, (short) column.getScale(), column.isNullable());
        type.collation = CollationFactory.create(settings.getOptions().collationValue);
        return type;
    }

    @Override
    public boolean next()
    {
        return ++index < rows.size();
    }

    @Override
    public boolean isError()
    {
        return error != null;
    }

    @Override
    public String getErrorMessage()
    {
        return error;
    }

    @Override
    public int getUpdateCount()
    {
        return index < loaded ? 1 : 0;
    }

    @Override
    public void close()
    {
        // both replies were read to their end and closed by execute
        index = rows.size();
    }
}
