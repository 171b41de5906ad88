package VelreBex;

/** The request a ClusterSession starts on a node. */
public interface NodeRequest
{
}
