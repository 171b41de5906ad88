package VelreBex;

public interface ValueSink
{
    void setString(final int index, final String value);
    
    void setLong(final long value, final int index);
}
