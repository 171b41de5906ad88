package VelreBex;

/**
 * Runs the T-SQL COPY INTO that loads one staged file of a COPY batch from its blob into the target table:
 * COPY INTO [schema].[table] ([column], ...) FROM '{StorageAccountLocation}/{blob}' WITH (FILE_TYPE = 'CSV',
 * CREDENTIAL = (IDENTITY = 'Shared Access Signature', SECRET = '{AzureSASToken}'), and the file format's quote,
 * terminators, encoding and date order).
 */
final class CopyCommandExecutor
{
    private final ChunkedChannel channel;
    private final ConnectionSettings settings;
    private final SqlConnection context;
    private final TableRef table;
    private final FileFormatOptions format;
    private final ColumnInfo[] columns;
    private ReplyReader response;

    CopyCommandExecutor(ChunkedChannel channel, ConnectionSettings settings, SqlConnection context, TableRef table, FileFormatOptions format, ColumnInfo[] columns)
    {
        this.channel = channel;
        this.settings = settings;
        this.context = context;
        this.table = table;
        this.format = format;
        this.columns = columns;
    }

    /** Runs COPY INTO for the blob of the local file; the server's reply is then the response. */
    void execute(String fileName) throws Exception
    {
        this.response = new RawBatchEntry(channel, settings, getCommand(fileName)).execute();
        this.response.close();
    }

    ReplyReader getResponse()
    {
        return this.response;
    }

    String getCommand(String fileName)
    {
        StringBuilder sql = new StringBuilder("COPY INTO ");
        if (!StringUtil.isNullOrEmpty(table.getSchema())) sql.append(quoteName(table.getSchema())).append('.');
        sql.append(quoteName(table.getName())).append(" (");
        for (int i = 0; i < columns.length; i++) sql.append(i > 0 ? ", " : "").append(quoteName(columns[i].getName()));
        String sas = context.getProperty("AzureSASToken");
        sql.append(") FROM ").append(literal(AzureBlobUploader.joinUrl(context.getProperty("StorageAccountLocation"), StringUtil.toUrlPath(fileName))))
            .append(" WITH (FILE_TYPE = 'CSV', CREDENTIAL = (IDENTITY = 'Shared Access Signature', SECRET = ")
            .append(literal(sas.startsWith("?") ? sas.substring(1) : sas)).append(")")
            .append(", FIELDQUOTE = ").append(literal(String.valueOf(format.fieldQuote)))
            .append(", FIELDTERMINATOR = ").append(literal(format.fieldTerminator))
            .append(", ROWTERMINATOR = '0x").append(StringUtil.formatBytes(StringUtil.toBytes(format.rowTerminator))).append("'")
            .append(", ENCODING = ").append(literal(format.encoding));
        String order = dateOrder(format.dateFormat);
        if (order != null) sql.append(", DATEFORMAT = ").append(literal(order));
        return sql.append(")").toString();
    }

    // The order of day, month and year in a date pattern, as COPY's DATEFORMAT names it ("dmy"); null without all three.
    private static String dateOrder(String pattern)
    {
        if (StringUtil.isNullOrEmpty(pattern)) return null;
        int d = pattern.indexOf('d'), m = pattern.indexOf('M'), y = pattern.indexOf('y');
        if (d < 0 || m < 0 || y < 0) return null;
        char[] order = { 'd', 'm', 'y' };
        int[] at = { d, m, y };
        for (int i = 0; i < 3; i++)
            for (int j = i + 1; j < 3; j++)
                if (at[j] < at[i]) { int t = at[i]; at[i] = at[j]; at[j] = t; char c = order[i]; order[i] = order[j]; order[j] = c; }
        return new String(order);
    }

    private static String quoteName(String name)
    {
        return "[" + name.replace("]", "]]") + "]";
    }

    private static String literal(String text)
    {
        return "'" + text.replace("'", "''") + "'";
    }
}
