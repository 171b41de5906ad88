package VelreBex;

/** A connection to one node of a cluster. */
public interface NodeConnection
{
}
