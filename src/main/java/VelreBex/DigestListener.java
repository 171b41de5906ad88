package VelreBex;

/** Receives the events of a DigestFacade (those of MessageProgressSink). */
public interface DigestListener extends MessageProgressSink
{
}
