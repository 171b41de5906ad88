package VelreBex;

class ReaderFactory
{
    protected PropertyBag connection;
    
    public ReaderFactory(final PropertyBag connection) {
        this.connection = connection;
    }
    
    public BatchExecutor createReader(final ConnectionHandle connectionHandle) throws Exception {
        // BatchOperationMode: TDS (the default) joins the statements into SQL batches; BCP bulk-loads INSERT batches
        if (StringUtil.equalsIgnoreCase("BCP", this.connection.getProperty(ConnectionProperty.BatchOperationMode.name()))) {
            return new BcpBatchOperation(this.connection, connectionHandle.getChannel(), connectionHandle.getSettings());
        }
        return new TdsBatchOperation(this.connection, connectionHandle.getChannel(), connectionHandle.getSettings());
    }
}
