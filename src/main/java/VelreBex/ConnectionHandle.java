package VelreBex;

interface ConnectionHandle
{
    void connect() throws Exception;
    
    void disconnect() throws Exception;
    
    boolean isConnected();
    
    ConnectionSettings2 getSessionSettings();
    
    ConnectionSettings getSettings();
    
    void setAutoCommit(final boolean autoCommit) throws Exception;
    
    boolean getAutoCommit();
    
    void setTimeout(final int timeout) throws Exception;
    
    void commit() throws Exception;
    
    void rollback() throws Exception;
    
    boolean isInTransaction();
    
    ChunkedChannel getChannel();
}
