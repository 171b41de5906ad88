package VelreBex;

/** Base of the sessions (ClusterSession). */
public interface SessionBase
{
}
