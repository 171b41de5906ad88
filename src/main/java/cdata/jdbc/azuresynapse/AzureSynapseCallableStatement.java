package cdata.jdbc.azuresynapse;

import java.sql.SQLException;

/**
 * <h1>AzureSynapseCallableStatement</h1>
 * <p/>
 * A CallableStatement calls a stored procedure: {call name(?, ?)}, {? = call name(?)} or EXEC name ?, ?.
 * Set the input parameters by index, register the output parameters with registerOutParameter, execute it, read
 * the procedure's result sets with getResultSet and getMoreResults, then the output parameters and the return
 * value with the getXxx methods.
 */
public class AzureSynapseCallableStatement extends VelreBex.AbstractCallableStatement implements java.sql.CallableStatement {

    /**
     * The constructor for the callable statement subclass.  This constructor should be
     * created with an instance of the connection subclass.
     *
     * @param sql_             (required)
     * @param connection_      (required)
     * @param resultSetType_   (required)
     * @param resultSetConcur_ (required)
     * @param resultSetHold_   (required)
     */
    public AzureSynapseCallableStatement(String sql_, VelreBex.AbstractConnection connection_, int resultSetType_, int resultSetConcur_, int resultSetHold_)
            throws SQLException {
        super(sql_, connection_, 2, resultSetType_, resultSetConcur_, resultSetHold_);
    }
}
