package VelreBex;

/**
 * Interface for a client that receives status updates.
 */
public interface StatusListener {
  /**
   * Receives a status code together with a message.
   * 
   * @param commandType the status code
   * @param message the message that goes with the status
   */
  public void onStatus(int commandType, String message);
}
