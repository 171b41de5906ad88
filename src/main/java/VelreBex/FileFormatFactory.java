package VelreBex;

/**
 * The file formats of COPY batches.
 */
final class FileFormatFactory
{
    private FileFormatFactory() { }

    /** CSV: fields by ',' quoted with '"', rows ended by a line feed, UTF-8. */
    static FileFormatOptions createDefault()
    {
        FileFormatOptions format = new FileFormatOptions();
        format.fieldTerminator = ",";
        format.rowTerminator = "\n";
        format.fieldQuote = '"';
        format.encoding = "UTF8";
        return format;
    }
}
