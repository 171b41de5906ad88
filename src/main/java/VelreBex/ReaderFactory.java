package VelreBex;

class ReaderFactory
{
    protected PropertyBag connection;
    
    public ReaderFactory(final PropertyBag connection) {
        this.connection = connection;
    }
    
    public BatchExecutor createReader(final ConnectionHandle connectionHandle) throws Exception {
        return new TdsBatchOperation(this.connection, connectionHandle.getChannel(), connectionHandle.getSettings());
    }
}
