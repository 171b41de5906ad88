package VelreBex;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public abstract class AbstractConnection {

    private int transactionIsolation = java.sql.Connection.TRANSACTION_NONE;
    private String url;
    private BatchStatement batchStatement;

    public SqlConnection dataConnection;
    private Properties clientInfo = new Properties();
    private Object lock = new Object();
    public RuntimeException lastError;

    public AbstractConnection(SqlConnection dataConnection) {
        this.dataConnection = dataConnection;
    }

    public void clearWarnings() throws SQLException {
    }

    public void close() throws SQLException {
        releaseConnection();
    }

    public void setDriver(ConnectionPropertyValidator drv, Properties info) {
    }

    public void commit() throws SQLException {
        if (batchStatement != null) {
            flushBatch();
            batchStatement = (BatchStatement) this.createStatement();
        }
        if (dataConnection.getBooleanProperty(ConnectionProperty.SupportTransaction, false)) {
            try {
                dataConnection.commit();
            } catch (Exception ex) {
                throw SqlExceptions.toSqlException(ex);
            }
        }
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw SqlExceptions.newSqlException(ErrorFactory.translate("Feature is not supported."));
    }

    public Blob createBlob() throws SQLException {
        throw SqlExceptions.newSqlException(ErrorFactory.translate("Feature is not supported."));
    }

    public abstract ClassFactory createClassFactory();

    public Clob createClob() throws SQLException {
        throw SqlExceptions.newSqlException(ErrorFactory.translate("Feature is not supported."));
    }

    public NClob createNClob() throws SQLException {
        throw SqlExceptions.newSqlException(ErrorFactory.translate("Feature is not supported."));
    }

    public SQLXML createSQLXML() throws SQLException {
        throw SqlExceptions.newSqlException(ErrorFactory.translate("Feature is not supported."));
    }

    public Statement createStatement() throws SQLException {
        return this.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkCursorSupport(resultSetType, resultSetConcurrency, resultSetHoldability);
        return this.createClassFactory().createStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return this.createStatement(resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw SqlExceptions.newSqlException(ErrorFactory.translate("Feature is not supported."));
    }

    public boolean getAutoCommit() throws SQLException {
        if (dataConnection.getBooleanProperty(ConnectionProperty.SupportTransaction, false)) {
            try {
                return dataConnection.getAutoCommit();
            } catch (Exception ex) {
                throw SqlExceptions.toSqlException(ex);
            }
        }
        return true;
    }

    public String getCatalog() throws SQLException {
        return dataConnection.getCatalog();
    }

    public Properties getClientInfo() throws SQLException {
        return this.clientInfo;
    }

    public String getClientInfo(String name) throws SQLException {
        return this.clientInfo.getProperty(StringUtil.normalize(name));
    }

    public int getHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return this.createClassFactory().createDatabaseMetaData(this);
    }

    public int getTransactionIsolation() throws SQLException {
        return this.transactionIsolation;
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw SqlExceptions.newSqlException("getTypeMap() is not supported.");
    }

    public String getURL() {
        return url;
    }

    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    public boolean isClosed() throws SQLException {
        return dataConnection == null || !dataConnection.isOpen();
    }

    public boolean isReadOnly() throws SQLException {
        return true;
    }

    public boolean isValid(int timeout) throws SQLException {
        if ((dataConnection == null || !dataConnection.isOpen())) {
            return false;

        }
        try {
            dataConnection.ping();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw SqlExceptions.newSqlException(ErrorFactory.translate("Feature is not supported."));
    }

    public String nativeSQL(String sql) throws SQLException {
        return sql;
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkCursorSupport(resultSetType, resultSetConcurrency, resultSetHoldability);
        return this.createClassFactory().createCallableStatement(sql, this, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return this.prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return this.prepareCall(sql, resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return this.prepareStatement(sql, resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return this.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkCursorSupport(resultSetType, resultSetConcurrency, resultSetHoldability);
        return this.createClassFactory().createPreparedStatement(sql, this, Statement.NO_GENERATED_KEYS, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int flag, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkCursorSupport(resultSetType, resultSetConcurrency, resultSetHoldability);
        return this.createClassFactory().createPreparedStatement(sql, this, flag, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return this.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public PreparedStatement prepareStatement(String sql, int flag) throws SQLException {
        return this.prepareStatement(sql, flag, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnNames) throws SQLException {
        return this.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    }

    public void rollback() throws SQLException {
        if (batchStatement != null) {
            discardBatch();
            batchStatement = (BatchStatement) this.createStatement();
        }
        if (dataConnection.getBooleanProperty(ConnectionProperty.SupportTransaction, false)) {
            try {
                dataConnection.rollback();
            } catch (Exception ex) {
                throw SqlExceptions.toSqlException(ex);
            }
        }
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        this.rollback();
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        if (dataConnection.getBooleanProperty("TransactionAsBatch", false)) {
            if (autoCommit) {
                if (batchStatement != null) {
                    flushBatch();
                }
            } else {
                if (batchStatement == null) {
                    batchStatement = (BatchStatement) this.createStatement();
                }
            }
        }
        if (dataConnection.getBooleanProperty(ConnectionProperty.SupportTransaction, false)) {
            try {
                dataConnection.setAutoCommit(autoCommit);
            } catch (Exception ex) {
                throw SqlExceptions.toSqlException(ex);
            }
        }
    }

    public void setCatalog(String catalog) throws SQLException {
        try {
            dataConnection.setCatalog(catalog);
        } catch (Exception ex) {
            throw SqlExceptions.toSqlException(ex);
        }
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        this.clientInfo = properties;
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        String key = StringUtil.normalize(name);
        if (StringUtil.isEqual(key, "OEMKey")) {
            LicenseManager lcnsMgr = DriverInfo2.getLicenseManager();
            if (lcnsMgr != null) {
               lcnsMgr.register(1, value);
            }
        }
        this.clientInfo.put(key, value);
    }

    public void setHoldability(int holdability) throws SQLException {
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
    }

    public Savepoint setSavepoint() throws SQLException {
        throw SqlExceptions.newSqlException("This operation is not supported.");
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        throw SqlExceptions.newSqlException("This operation is not supported.");
    }

    public void setTransactionIsolation(int level) throws SQLException {
        if (dataConnection.getBooleanProperty(ConnectionProperty.SupportTransaction, false)) {
            this.transactionIsolation = level;
            try {
                int isolationCode = -1;
                switch (transactionIsolation) {
                    case java.sql.Connection.TRANSACTION_READ_UNCOMMITTED:
                        isolationCode = 256;
                        break;
                    case java.sql.Connection.TRANSACTION_READ_COMMITTED:
                        isolationCode = 4096;
                        break;
                    case java.sql.Connection.TRANSACTION_REPEATABLE_READ:
                        isolationCode = 65536;
                        break;
                    case java.sql.Connection.TRANSACTION_SERIALIZABLE:
                        isolationCode = 1048576;
                        break;
                    case java.sql.Connection.TRANSACTION_NONE:
                    default:
                        isolationCode = -1;
                        break;
                }
                dataConnection.setIsolationLevel(isolationCode);
            } catch (Exception ex) {
                throw SqlExceptions.toSqlException(ex);
            }
        }
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw SqlExceptions.newSqlException(ErrorFactory.translate("Feature is not supported."));
    }

    public void setSchema(String schema) throws SQLException {
        if (!dataConnection.getBooleanProperty(ConnectionProperty.SupportsMultipleSchemas, false)) {
            return;
        }
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getSchema() throws SQLException {
        return dataConnection != null ? dataConnection.getSchema() : null;
    }

    public void abort(Executor executor) throws SQLException 
    {
        if (null == executor)
            throw SqlExceptions.newSqlException(ErrorFactory.translate("Invalid '{0}' parameter value: {1}.", new Object[]{"executor", "null"}));
        executor.execute(() -> 
        {
            try 
            {
                releaseConnection();
            }
            catch (Exception e)
            {
                // ignored
            }
        });
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int getNetworkTimeout() throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public SqlConnection getDataConnection() {
        return this.dataConnection;
    }

    private void checkCursorSupport(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        /** Exceptions for Type */
        if (resultSetType != ResultSet.TYPE_FORWARD_ONLY
                && resultSetType != ResultSet.TYPE_SCROLL_INSENSITIVE) {
            throw SqlExceptions.newSqlException("This driver only supports TYPE_FORWARD_ONLY cursors.");
        }

        if (resultSetHoldability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
            throw SqlExceptions.newSqlException("This driver only supports closing cursors at commit.");
        }
    }

    public static void clearPool(AbstractConnection connection) throws SQLException {
        try {
            if ((connection != null)
                    && (connection.getDataConnection() != null)) {
                ConnectionPoolManager.getInstance().clearPool(connection.getDataConnection().getPoolKey());
            }
        } catch (Exception e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    public static void clearAllPools() throws SQLException {
        try {
            ConnectionPoolManager.getInstance().clearAllPools();
        } catch (Exception e) {
            throw SqlExceptions.toSqlException(e);
        }
    }

    protected BatchStatement getBatchStatement() {
        return batchStatement;
    }

    protected void flushBatch() throws SQLException {
        if (batchStatement != null) {
            try {
                batchStatement.executeBatch();
            } finally {
                discardBatch();
            }
        }
    }

    protected void discardBatch() throws SQLException {
        if (batchStatement != null) {
            try {
                batchStatement.clearBatch();
            } finally {
                try {
                    batchStatement.close();
                } finally {
                    batchStatement = null;
                }
            }
        }
    }

    private void releaseConnection() throws SQLException {
        if (!isClosed()) {
            synchronized (lock) {
                if (!isClosed()) {
                    if (batchStatement != null) {
                        discardBatch();
                    }
                    try {
                        ConnectionPoolManager.getInstance().release(dataConnection);
                        dataConnection = null;
                    } catch (Exception e) {
                        throw SqlExceptions.newSqlException(e.getMessage());
                    }
                }
            }
        }
    }
}
