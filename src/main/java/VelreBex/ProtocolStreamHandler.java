package VelreBex;

/**
 * Callback interface for events raised while the protocol stream is processed.
 */
public interface ProtocolStreamHandler {
  public void onCommand(int op, String resource);

  public void onMetadata(int count);

  public void onData(int type, long sessionCount, int ordinal, byte[] value);

  public void onReturnValue(String name);

  public void onNotice(String text);

  public void onErrorMessage(int code, String message);

  public void onReturnStatus(int status);

  public void onSysMessage(String msg, int severity, String channelName);

  void onRpc(byte[] bytes, String resource, String databaseName, String type, boolean[] arr);

}
