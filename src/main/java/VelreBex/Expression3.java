package VelreBex;

public abstract class Expression3 {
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
