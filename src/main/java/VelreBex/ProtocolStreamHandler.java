/*
 * Callbacks for each kind of event found while a protocol stream is processed: commands, metadata,
 * data chunks, return values and status, notices, errors, system messages and RPC data.
 */
package VelreBex;

/**
 * Callback interface for events raised while the protocol stream is processed.
 */
public interface ProtocolStreamHandler {
  public void onCommand(int code, String text);

  public void onMetadata(int count);

  public void onData(int index, long position, int length, byte[] data);

  public void onReturnValue(String name);

  public void onNotice(String text);

  public void onErrorMessage(int code, String message);

  public void onReturnStatus(int status);

  public void onSysMessage(String name, int code, String message);

  void onRpc(byte[] data, String name, String type, String value, boolean[] flags);

}
