package VelreBex;

/** The owner of a LoggingListener: it takes the transfer events and the log lines. */
interface EventOwner extends TransferEventHandler
{
}
