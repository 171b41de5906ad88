package VelreBex;

/** Base of the runtime loggers: the source they log for, the lock of their state and the verbose switch. */
public abstract class BaseLogger
{
    protected final Object source;
    protected final Object lock = new Object();

    protected BaseLogger(Object source) {
        this.source = source;
    }

    public abstract void setVerbose(boolean verbose) throws ChannelException;
}
