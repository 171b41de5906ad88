package VelreBex;

/** The events of a CipherSession. */
public interface CipherEventSink
{
    void onData(int index, String name, byte[] data);

    void onCode(int code);
}
