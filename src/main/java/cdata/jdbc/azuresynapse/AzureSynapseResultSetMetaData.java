package cdata.jdbc.azuresynapse;

/**
 * <h1>AzureSynapseResultSetMetaData</h1>
 * <p/>
 * The columns of a result set.
 */
public class AzureSynapseResultSetMetaData extends VelreBex.AbstractResultSetMetaData implements java.sql.ResultSetMetaData {

    AzureSynapseResultSetMetaData(VelreBex.ColumnInfo[] columns) {
        super(columns);
    }
}
