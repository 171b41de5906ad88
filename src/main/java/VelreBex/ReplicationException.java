package VelreBex;

/**
 * A REPLICATE that cannot run (its target is busy).
 */
class ReplicationException extends OperationException
{
  ReplicationException(String message)
  {
    super("Replicate", message);
  }
}
