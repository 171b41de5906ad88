package VelreBex;

/**
 * How the files of a COPY batch are written, and so how COPY INTO reads them: field and row terminators, the
 * field quote, the encoding, and the date format (a SimpleDateFormat pattern; null for ISO dates).
 */
class FileFormatOptions
{
    String fieldTerminator;
    String rowTerminator;
    char fieldQuote;
    String encoding;
    String dateFormat;
}
