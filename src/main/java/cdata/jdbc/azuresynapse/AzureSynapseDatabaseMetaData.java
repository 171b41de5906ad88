package cdata.jdbc.azuresynapse;

/**
 * <h1>AzureSynapseDatabaseMetaData</h1>
 * <p/>
 * What the connection's server and the driver are, and the server's catalog: databases, schemas,
 * tables, columns, keys, indexes and procedures.
 */
public class AzureSynapseDatabaseMetaData extends VelreBex.AbstractDatabaseMetaData implements java.sql.DatabaseMetaData {

    AzureSynapseDatabaseMetaData(VelreBex.AbstractConnection connection) {
        super(connection);
    }
}
