package VelreBex;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

/**
 * Writes the rows of a COPY batch as a CSV file in UTF-8 in the given format. Every value is quoted (a quote in
 * it doubled), so that an empty text stays apart from NULL, which is an empty field. Dates and times are written
 * as ISO text, DATE and DATETIME values by the format's date format when it has one (DATETIME's time after it);
 * booleans as 1/0, binary as hex.
 */
class CsvFileWriter implements RowFileWriter
{
    private final String fileName;
    private final FileFormatOptions format;
    private Writer writer;

    CsvFileWriter(String fileName, FileFormatOptions format)
    {
        this.fileName = fileName;
        this.format = format;
    }

    @Override
    public void open() throws Exception
    {
        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8));
    }

    @Override
    public void writeRow(Object[] values, int[] types) throws Exception
    {
        String quote = String.valueOf(format.fieldQuote);
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0) writer.write(format.fieldTerminator);
            if (values[i] != null) writer.write(quote + toText(values[i], types[i]).replace(quote, quote + quote) + quote);
        }
        writer.write(format.rowTerminator);
    }

    @Override
    public void close() throws Exception
    {
        if (writer != null) writer.close();
        writer = null;
    }

    private String toText(Object value, int type)
    {
        if (value instanceof java.util.Date)
        {
            String pattern = type == java.sql.Types.TIME ? "HH:mm:ss.SSS"
                : !StringUtil.isNullOrEmpty(format.dateFormat) ? format.dateFormat + (type == java.sql.Types.TIMESTAMP ? " HH:mm:ss.SSS" : "")
                : type == java.sql.Types.DATE ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss.SSS";
            return new SimpleDateFormat(pattern).format((java.util.Date) value);
        }
        if (value instanceof Boolean) return (Boolean) value ? "1" : "0";
        if (value instanceof byte[]) return StringUtil.formatBytes((byte[]) value);
        if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
        return value.toString();
    }
}
