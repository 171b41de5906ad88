package VelreBex;

/** The events a DigestEngine sends its facade (those of LogSink2). */
public interface DigestCallback extends LogSink2
{
}
