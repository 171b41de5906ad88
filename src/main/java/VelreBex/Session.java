package VelreBex;

/**
 * The AMQP session a link runs on, as its link state sees it.
 */
public interface Session
{
  long getOutgoingWindow();

  String getName();
}
