package cdata.jdbc.azuresynapse;

import java.sql.SQLException;

/**
 * <h1>AzureSynapseStatement</h1>
 * <p/>
 * Use a Statement to send SQL commands to the server and receive results.
 * To execute queries, you must explicitly create a Statement.  To execute a
 * statement, pass it a SQL string when you call executeQuery, executeUpdate or execute.
 * Use the executeQuery method for statements that return a ResultSet object.
 * Use the executeUpdate method for statements that do not return results.
 */
public class AzureSynapseStatement extends VelreBex.AbstractStatement implements java.sql.Statement {

    /**
     * The constructor for the statement subclass.  This constructor should be
     * created with an instance of the connection subclass.
     *
     * @param connection_      (required)
     * @param resultSetType_   (required)
     * @param resultSetConcur_ (required)
     * @param resultSetHold_   (required)
     */
    public AzureSynapseStatement(VelreBex.AbstractConnection connection_, int resultSetType_, int resultSetConcur_, int resultSetHold_)
            throws SQLException {
        super(connection_, 2, resultSetType_, resultSetConcur_, resultSetHold_);
    }
}
