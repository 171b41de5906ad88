package cdata.jdbc.azuresynapse;

import java.sql.SQLException;

/**
 * <h1>AzureSynapseResultSet</h1>
 * <p/>
 * The rows a query returns, read forward only.
 */
public class AzureSynapseResultSet extends VelreBex.AbstractResultSet implements java.sql.ResultSet {

    AzureSynapseResultSet(VelreBex.Cursor cursor, VelreBex.AbstractConnection connection) throws SQLException {
        super(cursor, connection);
    }
}
