package cdata.jdbc.azuresynapse;

/**
 * <h1>AzureSynapseParameterMetaData</h1>
 * <p/>
 * The parameters of a prepared statement: their number, and the type, precision, scale and nullability of
 * the columns they go to where the driver knows them.
 */
public class AzureSynapseParameterMetaData extends VelreBex.AbstractParameterMetaData implements java.sql.ParameterMetaData {

    AzureSynapseParameterMetaData(java.util.List<VelreBex.Parameter> parameters, VelreBex.MetadataStore store) {
        super(parameters, store);
    }
}
