package VelreBex;

/** Handles what a ClusterSession hands on. */
public interface SessionHandler
{
}
