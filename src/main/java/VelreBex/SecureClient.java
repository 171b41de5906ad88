package VelreBex;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Base of the EDI clients (AS3): the message headers it sends, its packet format, its options
 * (LogOptions, LogDebug, RequireEncrypt, RequireSign) and a log file, which gets a line for every
 * message and transfer event. The events of its engine (onLine, onChunk, ...) are its subclass's.
 */
public abstract class SecureClient implements MessageListener, TransferListener
{
  protected String fromHeader = "";
  protected String toHeader = "";
  protected String versionHeader = "";
  protected String identifier = "";
  protected final PacketFormat format;
  protected final Object config;
  private String logFilename = "";
  private String logOptions = "";
  private boolean logDebug;
  private boolean requireEncrypt;
  private boolean requireSign;
  private int timeout = 60;

  protected SecureClient(PacketFormat format, Object config) {
    this.format = format;
    this.config = config;
  }

  public void setLogTarget(String fileName) { this.logFilename = fileName == null ? "" : fileName; }

  public String getLogFilename() { return logFilename; }

  /** Starts a new log file (an empty name stops logging). */
  public void openLog(String fileName) {
    setLogTarget(fileName);
    if (!logFilename.isEmpty()) write("", false);
  }

  private void write(String line, boolean append) {
    if (logFilename.isEmpty()) return;
    try (Writer w = new FileWriter(logFilename, append)) {
      w.write(line);
    } catch (IOException e) {
      throw new ErrorCodeException(e);
    }
  }

  protected void log(String line) { write(line + System.lineSeparator(), true); }

  public String getSignatureType() { return format.signatureType; }

  public String getEncryptionType() { return format.encryptionType; }

  protected String handleProperty(PropertyAccessor accessor) throws ErrorCodeException {
    if (accessor.is("LogOptions")) {
      if (accessor.isGet()) return logOptions;
      logOptions = accessor.getString();
    } else if (accessor.is("LogDebug")) {
      if (accessor.isGet()) return "" + logDebug;
      logDebug = accessor.getBoolean();
    } else if (accessor.is("RequireEncrypt")) {
      if (accessor.isGet()) return "" + requireEncrypt;
      requireEncrypt = accessor.getBoolean();
    } else if (accessor.is("RequireSign")) {
      if (accessor.isGet()) return "" + requireSign;
      requireSign = accessor.getBoolean();
    } else {
      throw new ErrorCodeException(201, "Unknown option: " + accessor.getName());
    }
    return "";
  }

  public abstract void begin() throws ErrorCodeException;

  abstract void end() throws ErrorCodeException;

  public int getTimeout() { return timeout; }

  public void setTimeout(int timeout) { this.timeout = timeout; }

  // the engine's events
  public abstract void onErrorReport(String source, int code, String message);

  public abstract void onMessage(int code, String message);

  public abstract void onFileInfo(String name, String path, boolean directory, long size, String modified);

  public abstract void onStatus(int status);

  public abstract void onChunk(String name, byte[] data);

  public abstract void onNotice(int code, String message);

  public abstract void onAck(int code);

  public abstract void onBinaryRecord(int direction, long offset, int length, byte[] data);

  public abstract void onLine(String line);

  public abstract void onBlob(byte[] data, String source, String name, String type, boolean[] handled);

  // MessageListener and TransferListener: each event is a log line
  public void onMessage(String message) { log("Message: " + message); }

  public void onStatus(String status) { log("Status: " + status); }

  public void onEntryAdded(String name, String value, String detail, boolean flag) { log("Added " + name + "=" + value + " " + detail); }

  public void onError(String error) { log("Error: " + error); }

  public void onCode(int code, String text) { log("Code " + code + ": " + text); }

  public void onValues(String name, String[] values) { log(name + ": " + String.join(", ", values)); }

  public void onInfo(String info) { log("Info: " + info); }

  public void onWarning(String warning) { log("Warning: " + warning); }

  public void onDebug(String text) { if (logDebug) log("Debug: " + text); }

  public void onPair(String name, String value) { log(name + "=" + value); }

  public void onEntryChanged(String name, String value, String detail, boolean flag) { log("Changed " + name + "=" + value + " " + detail); }

  public void onPairChanged(String name, String value) { log(name + " changed to " + value); }

  public void onBegin(String name, int code, String message) { log("Begin " + name + " (" + code + ") " + message); }

  public void onEnd(String name, int code, String message) { log("End " + name + " (" + code + ") " + message); }

  public void onError(String name, int code, String message) { log("Error " + name + " (" + code + ") " + message); }

  public void onStatus(String name, int code, boolean[] flags) { log("Status " + name + " (" + code + ")"); }

  public void onReceive(String name, byte[] data, int offset, int length) { log("Received " + length + " bytes of " + name); }

  public void onSend(String name, byte[] data, int offset, int length) { log("Sent " + length + " bytes of " + name); }

  public void onLog(Object source, String message) { log(message); }
}
