package VelreBex;

/** The events a DigestEngine sends its facade (those of MessageProgressSink). */
public interface DigestCallback extends MessageProgressSink
{
}
