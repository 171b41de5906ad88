package VelreBex;

/** Receives the events of a JdkEmulator. */
public interface Listener
{
}
