package VelreBex;

import java.util.Hashtable;

/**
 * What a statement runs: its parsed SQL (the query, also read as its batch item), the command type
 * and the properties that go with it.
 */
public class StatementOptions
{
    private BatchItem query;
    private final int commandType;
    private final ParameterList parameters;
    private Hashtable<String, Object> properties;

    public StatementOptions(BatchItem query, int commandType, ParameterList parameters, Hashtable<String, Object> properties)
    {
        this.query = query;
        this.commandType = commandType;
        this.parameters = parameters;
        this.properties = properties;
    }

    public BatchItem getQuery() { return this.query; }

    public BatchItem getBatchItem() { return this.query; }

    public void setBatchItem(BatchItem batchItem) { this.query = batchItem; }

    public int getCommandType() { return this.commandType; }

    public void setProperties(Hashtable<String, Object> properties) { this.properties = properties; }
}
