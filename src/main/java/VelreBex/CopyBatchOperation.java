/*
 * Buffers INSERT rows from a batch into local CSV files. On execute it uploads each file to Azure
 * blob storage, runs a COPY command per file into the target table and reports a status for each
 * row. addRow resolves the table, file format, column metadata and column positions on the first
 * row and caches them until reset clears them. A new file starts every maxRowsPerFile rows, which
 * lets markRowsFailed map a failed file back to its row range. execute needs rows to have been
 * added first, and its finally block deletes the uploaded and local copies of every file.
 */
package VelreBex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class CopyBatchOperation implements BatchExecutor
{
    private final SqlConnection context;
    private final ChunkedChannel channel;
    private final ConnectionSettings connection;
    /**
     * Taken from copyBatchSize in the connection options; zero or a negative value keeps every row
     * in a single file.
     */
    private final int maxRowsPerFile;
    private final String fileBaseName;
    private List<String> fileNames;
    private int rowCount;
    private int[] rowStatuses;
    private Exception[] rowErrors;
    private FileFormatOptions fileFormat;
    private TableRef targetTable;
    private RowFileWriter fileWriter;
    private ColumnInfo[] columns;
    private int[] columnIndexes;
    private Object[] rowValues;
    private int[] columnTypes;
    private AzureBlobUploader blobUploader;
    
    public CopyBatchOperation(final SqlConnection context, final ChunkedChannel channel, final ConnectionSettings connection) {
        this.context = context;
        this.channel = channel;
        this.connection = connection;
        this.maxRowsPerFile = this.connection.getOptions().copyBatchSize;
        // Every file name is this base plus a random id, so all files of one operation share a
        // prefix.
        this.fileBaseName = ExceptionFormatter.newTempFileBase();
    }
    
    @Override
    public void addBatch(final StatementHandle statementHandle, final BatchItem batchItem) throws Exception {
        this.addRow(statementHandle, batchItem, null);
    }
    
    @Override
    public void addRow(final StatementHandle statementHandle, final BatchItem batchItem, final ParameterList list) throws Exception {
        // Only INSERT statements can be turned into file rows; any other statement fails before
        // any state is touched.
        if (batchItem.getStatementType() != StatementType.INSERT) {
            throw new NotSupportedException("COPY batch mode only supports INSERT statement.");
        }
        // The table is resolved once through catalog metadata, so later rows reuse its catalog,
        // schema and name as returned by the lookup.
        if (this.targetTable == null) {
            final TableRef tableRef = batchItem.getStatement().getTargetTable();
            this.targetTable = this.findTargetTable(tableRef.getCatalog(), tableRef.getSchema(), tableRef.getName());
        }
        if (this.fileFormat == null) {
            this.fileFormat = this.createFileFormat(this.context.getProperty("UploadFileType"));
        }
        if (this.fileNames == null) {
            this.fileNames = new ArrayList<String>();
        }
        if (this.columns == null) {
            this.columns = this.context.getColumns(this.targetTable.getCatalog(), this.targetTable.getSchema(), this.targetTable.getName());
        }
        // The column list is read from each row's statement, but the index and type mappings below
        // are built from the first row's list only.
        final ExprList columnList = batchItem.getStatement().getColumnList();
        if (this.columnIndexes == null) {
            this.columnIndexes = columnIndexes(this.columns, columnList);
        }
        if (this.columnTypes == null) {
            // Types are stored by table position, and columns left out of the INSERT keep type
            // code 0.
            this.columnTypes = new int[this.columns.length];
            for (int k = 0; k < columnList.size(); ++k) {
                this.columnTypes[this.columnIndexes[k]] = this.columns[this.columnIndexes[k]].getDataType();
            }
        }
        if (this.rowValues == null) {
            this.rowValues = new Object[this.columns.length];
        }
        else {
            // Clearing the reused buffer makes every table column that this row does not set get
            // written as null.
            for (int l = 0; l < this.rowValues.length; ++l) {
                this.rowValues[l] = null;
            }
        }
        for (int n = 0; n < columnList.size(); ++n) {
            final int columnIndex = this.columnIndexes[n];
            // Without a parameter list the value comes from the literal expression in the
            // statement; otherwise the n-th bound parameter supplies it.
            if (list == null) {
                this.rowValues[columnIndex] = ((ExpressionNode)columnList.get(n)).getValueExpression().getValue().getValue();
            }
            else {
                this.rowValues[columnIndex] = list.get(n).getValue();
            }
            // Strings in columns of data type code 12 that are longer than the column size are cut
            // to that size, and a warning is logged when a listener is set. For example, a
            // 15-character value in a size-10 column keeps its first 10 characters.
            if (this.columns[columnIndex].getDataType() == 12) {
                final String text = (String)this.rowValues[columnIndex];
                final int maxLength = this.columns[columnIndex].getSize();
                if (!ExceptionFormatter.isNullOrEmpty(text) && text.length() > maxLength) {
                    this.rowValues[columnIndex] = text.substring(0, maxLength);
                    if (this.channel.logListener != null) {
                        this.channel.logListener.log(1, this.channel.logSource, "[Warning]: " + this.columns[columnIndex].getName() + " is truncated.");
                    }
                }
            }
        }
        // The first row opens the first file.
        if (this.fileNames.size() == 0) {
            final String fileName = this.newFileName();
            (this.fileWriter = new CsvFileWriter(fileName, this.fileFormat)).open();
            this.fileWriter.writeRow(this.rowValues, this.columnTypes);
            this.fileNames.add(fileName);
        }
        else if (this.maxRowsPerFile > 0 && this.rowCount % this.maxRowsPerFile == 0) {
            // Reached when rowCount is a nonzero multiple of maxRowsPerFile. With 1000, rows 0 to
            // 999 fill the first file, and row 1000 (remainder 0) closes it and opens the second,
            // so file k holds rows 1000k to 1000k+999.
            this.fileWriter.close();
            final String newFileName = this.newFileName();
            (this.fileWriter = new CsvFileWriter(newFileName, this.fileFormat)).open();
            this.fileWriter.writeRow(this.rowValues, this.columnTypes);
            this.fileNames.add(newFileName);
        }
        else {
            this.fileWriter.writeRow(this.rowValues, this.columnTypes);
        }
        // The count rises only after the row is written, so it matches the rows in the files and
        // drives the rollover check above.
        ++this.rowCount;
    }
    
    @Override
    public void reset() throws Exception {
        // The open writer is closed first, then every local file is deleted and all cached state
        // is dropped, so the next addRow resolves table, format and columns afresh.
        if (this.fileWriter != null) {
            this.fileWriter.close();
        }
        for (int j = 0; this.fileNames != null && j < this.fileNames.size(); ++j) {
            this.deleteFile(this.fileNames.get(j));
        }
        this.rowCount = 0;
        this.rowStatuses = null;
        this.rowErrors = null;
        this.fileNames = null;
        this.fileWriter = null;
        this.columns = null;
        this.columnIndexes = null;
        this.rowValues = null;
        this.columnTypes = null;
        this.fileFormat = null;
        this.targetTable = null;
    }
    
    @Override
    public int[] execute() throws Exception {
        // Both storage settings must be non-empty before any file is touched.
        if (ExceptionFormatter.isNullOrEmpty(this.context.getProperty("AzureSASToken")) || ExceptionFormatter.isNullOrEmpty(this.context.getProperty("StorageAccountLocation"))) {
            throw new NotSupportedException("AzureSASToken and StorageAccountLocation must be set on COPY batch mode.");
        }
        // Each row starts with status 1 and no error; markRowsFailed lowers the rows of a failed
        // file to 0 and records the exception.
        this.rowStatuses = new int[this.rowCount];
        for (int i = 0; i < this.rowCount; ++i) {
            this.rowStatuses[i] = 1;
        }
        this.rowErrors = new Exception[this.rowCount];
        int fileIndex = 0;
        // The last file is still open from addRow and is closed before it is uploaded.
        if (this.fileWriter != null) {
            this.fileWriter.close();
        }
        if (this.blobUploader == null) {
            // The uploader is created on the first execute and kept across reset.
            this.blobUploader = new AzureBlobUploader(this.context);
        }
        final CopyCommandExecutor copyExecutor = new CopyCommandExecutor(this.channel, this.connection, this.context, this.targetTable, this.fileFormat, this.columns);
        try {
            for (fileIndex = 0; fileIndex < this.fileNames.size(); ++fileIndex) {
                this.blobUploader.upload(this.fileNames.get(fileIndex));
                copyExecutor.execute(this.fileNames.get(fileIndex));
                // An error element in the COPY response fails only the rows of that file, and the
                // loop goes on with the next file.
                for (final Element element : copyExecutor.getResponse().getElements()) {
                    if (element instanceof ErrorElement) {
                        final String message = ((ErrorElement)element).message;
                        this.markRowsFailed(new RemoteException("TDSCopyOperationImpl", message), fileIndex);
                    }
                }
            }
        }
        catch (Exception ex) {
            // An exception stops the loop, so the file being processed and every later file are
            // marked failed with the exception's message.
            for (; fileIndex < this.fileNames.size(); ++fileIndex) {
                this.markRowsFailed(new RemoteException("TDSCopyOperationImpl", ex.getMessage()), fileIndex);
            }
        }
        finally {
            // remove the uploaded and the local copies of every file
            for (int j = 0; j < this.fileNames.size(); ++j) {
                this.blobUploader.delete(this.fileNames.get(j));
                this.deleteFile(this.fileNames.get(j));
            }
        }
        return this.rowStatuses;
    }
    
    @Override
    public int getRowStatus(final int n) {
        // Call this after execute, which allocates the array; n is the zero-based row index in the
        // order rows were added.
        return this.rowStatuses[n];
    }
    
    @Override
    public Exception getRowException(final int n) {
        return this.rowErrors[n];
    }
    
    @Override
    public int getRowCount() {
        return this.rowCount;
    }
    
    // maps each inserted column to its position in the target table
    static int[] columnIndexes(final ColumnInfo[] columns, final ExprList columnList) {
        final int[] columnIndexes = new int[columnList.size()];
        for (int i = 0; i < columnList.size(); ++i) {
            // Names match case-insensitively and the first matching table column wins; a name with
            // no match keeps -1.
            columnIndexes[i] = -1;
            for (int j = 0; j < columns.length; ++j) {
                if (ExceptionFormatter.equalsIgnoreCase(columns[j].getName(), ((ExpressionNode)columnList.get(i)).getName())) {
                    columnIndexes[i] = j;
                    break;
                }
            }
        }
        return columnIndexes;
    }
    
    private TableRef findTargetTable(final String catalog, final String schema, final String table) throws Exception {
        // The first table returned by the metadata lookup is used, and an empty result raises an
        // error.
        final ProcedureInfo[] tables = this.context.getTables(catalog, schema, table);
        if (tables.length > 0) {
            final ProcedureInfo procedureInfo = tables[0];
            return new TableRef(procedureInfo.getCatalog(), procedureInfo.getSchema(), procedureInfo.getTableName());
        }
        throw new RemoteException("TDSCopyOperationImpl", "Target table is not existing.");
    }
    
    private void deleteFile(final String pathname) {
        final File file = new File(pathname);
        if (file.exists()) {
            file.delete();
        }
    }
    
    private FileFormatOptions createFileFormat(final String fileType) throws Exception {
        final String dateFormat = this.context.getProperty("CustomizeDateFormat");
        // An empty file type, or CSV in any case, is accepted and any other value is rejected.
        // CustomizeDateFormat is copied into the default format whether it is set or not.
        if (!ExceptionFormatter.isNullOrEmpty(fileType) && !ExceptionFormatter.equalsIgnoreCase(fileType, "CSV")) {
            throw new RemoteException("TDSCopyOperationImpl", "The file format " + fileType + " is not supported.");
        }
        final FileFormatOptions format = FileFormatFactory.createDefault();
        format.dateFormat = dateFormat;
        return format;
    }
    
    private String newFileName() {
        return ExceptionFormatter.concat(this.fileBaseName, ExceptionFormatter.randomId());
    }
    
    // marks the rows that were written to the given file as failed
    private void markRowsFailed(final RemoteException ex, final int n) {
        // The rows of file n start at maxRowsPerFile*n and are bounded by rowCount. With a size of
        // 500 and n of 2, that is rows 1000 to 1499. When maxRowsPerFile is 0 there is only one
        // file, and every row from 0 on is marked.
        for (int i = this.maxRowsPerFile * n; i < this.rowCount; ++i) {
            if (this.maxRowsPerFile == 0) {
                this.rowStatuses[i] = 0;
                this.rowErrors[i] = ex;
            }
            else if (i < this.maxRowsPerFile * (n + 1)) {
                this.rowStatuses[i] = 0;
                this.rowErrors[i] = ex;
            }
        }
    }
}
