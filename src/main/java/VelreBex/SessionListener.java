package VelreBex;

/** Receives the events of a SessionDelegate: the same events as a SessionProtocol's. */
public interface SessionListener extends SessionEventSink
{
}
