/*
 * Base for what an expression evaluation works with: a settable type metadata field, plus a
 * connection context, a value provider, and source and target consumers that subclasses supply.
 */
package VelreBex;

public abstract class EvaluationContext {
    private DataTypeInfo metadata;

    public DataTypeInfo getMetadata() {
        return metadata;
    }

    public void setMetadata(DataTypeInfo value) {
        metadata = value;
    }

    public abstract ConnectionContext getContext();

    public abstract ValueProvider getValueProvider();

    public abstract ValueConsumer getSourceConsumer();

    public abstract ValueConsumer getTargetConsumer();
}
