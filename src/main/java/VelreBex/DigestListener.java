package VelreBex;

/** Receives the events of a DigestFacade (those of LogSink2). */
public interface DigestListener extends LogSink2
{
}
