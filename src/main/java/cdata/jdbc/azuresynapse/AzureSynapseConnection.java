package cdata.jdbc.azuresynapse;

/**
 * <h1>AzureSynapseConnection</h1>
 * <p/>
 * A connection to Azure Synapse, as {@link AzureSynapseDriver#connect} opens it.
 */
public class AzureSynapseConnection extends VelreBex.AbstractConnection implements java.sql.Connection {

    private static final VelreBex.ClassFactory classFactory = new AzureSynapseClassFactory();

    public AzureSynapseConnection(VelreBex.SqlConnection dataConnection) {
        super(dataConnection);
    }

    @Override
    public VelreBex.ClassFactory createClassFactory() {
        return classFactory;
    }
}
