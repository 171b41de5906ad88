package VelreBex;

class ReaderFactory
{
    protected PropertyBag connection;
    
    public ReaderFactory(final PropertyBag connection) {
        this.connection = connection;
    }
    
    public BatchExecutor createReader(final ConnectionHandle connectionHandle) throws Exception {
        // BatchOperationMode: TDS (the default) joins the statements into SQL batches; BCP bulk-loads INSERT batches; COPY stages them as blobs
        if (StringUtil.equalsIgnoreCase("BCP", this.connection.getProperty(ConnectionProperty.BatchOperationMode.name()))) {
            return new BcpBatchOperation(this.connection, connectionHandle.getChannel(), connectionHandle.getSettings());
        }
        // COPY writes INSERT batches to CSV files, stages them in Azure Blob storage and loads them with COPY INTO
        if (StringUtil.equalsIgnoreCase("COPY", this.connection.getProperty(ConnectionProperty.BatchOperationMode.name()))) {
            return new CopyBatchOperation((SqlConnection) this.connection, connectionHandle.getChannel(), connectionHandle.getSettings());
        }
        return new TdsBatchOperation(this.connection, connectionHandle.getChannel(), connectionHandle.getSettings());
    }
}
