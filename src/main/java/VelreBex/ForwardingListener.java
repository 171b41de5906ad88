/*
 * Passes status events from a connection on to a StatusListener and ignores every other callback
 * from ConnectionEventListener and the connection event methods below. The only state is the
 * listener field. With the no-arg constructor it stays null, and status events are then dropped
 * without error. The static encodeUrl does not touch that state: it runs a TextEncoder over the
 * string and then rewrites a few characters of the result.
 */
package VelreBex;

/**
 * {@link ConnectionEventListener} that ignores every event except status
 * updates, which it passes on to a {@link StatusListener}.
 */
public class ForwardingListener extends AuthBase implements ConnectionEventListener {

  /**
   * Set only by the one-argument constructor, and null otherwise; onStatus and onConnectionStatus
   * check it before forwarding.
   */
  private StatusListener listener;

  public ForwardingListener() {}

  public ForwardingListener(StatusListener listener) {
    this.listener = listener;
  }

  /**
   * Encodes the string, then escapes '*' and a trailing '.', and turns "%20" back into spaces.
   */
  public static String encodeUrl(String url) throws ErrorCodeException {
    TextEncoder encoder = new TextEncoder(null, new Object());
    encoder.setInput(ByteUtil.toBytes(url));
    encoder.setMode(3);
    encoder.setOption(2);
    // The loop below works on the encoder's output, not on the raw input.
    String s = ByteUtil.asString(encoder.encode());
    StringBuffer buf = new StringBuffer();
    // Trace: if the encoder yields "a*b%20c.", the loop builds "a%2ab c%2E".
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      if (ch == '*') {
        buf.append("%2a");
      } else if (i <= s.length() - 3 && ch == '%' && s.charAt(i + 1) == '2'
          && s.charAt(i + 2) == '0') {
        // The i <= length - 3 test keeps charAt(i + 1) and charAt(i + 2) in range, and i += 2 plus
        // the loop's i++ steps past the whole "%20".
        buf.append(' ');
        i += 2;
      } else if (i == s.length() - 1 && ch == '.') {
        // Only a '.' in the last position is escaped; dots anywhere else are kept as they are.
        buf.append("%2E");
      } else {
        buf.append(ch);
      }
    }
    return buf.toString();
  }

  @Override
  public void onDatabase(String db) {}

  @Override
  public void onLanguage(String lang) {}

  @Override
  public void onRedirect(String host, String ip, String port, boolean encrypt) {}

  @Override
  public void onEnvironment(String environment) {}

  @Override
  public void onStatus(int status, String error) {
    if (listener != null) listener.onStatus(status, error);
  }

  @Override
  public void onMessages(String msg, String[] par) {}

  @Override
  public void onWarning(String msg) {}

  @Override
  public void onInfo(String info) {}

  @Override
  public void onPrompt(String msg) {}

  @Override
  public void onParameter(String s, String val) {}

  @Override
  public void onSecurity(String auth, String cipher_spec, String cipher_algor, boolean key_ex) {}

  @Override
  public void onVersion(String v, String s) {}


  // The events of a ConnectionEventForwarder: all ignored but the connection status.
  public void onConnectionStatus(String event, int code, String description) {
    // The event string is dropped; code and description become onStatus's status and message.
    if (listener != null) listener.onStatus(code, description);
  }
  public void onCommandResponse(String a, String b, String c, int d, String e) {}
  public void onError(int code, String description) {}
  public void onConnected(int code, String description) {}
  public void onDisconnected(int code, String description) {}
  public void onMessageData(int a, String b, int c, String d, String e, byte[] data) {}
  public void onMessageHeader(String a, String b, String c) {}
  public void onLog(int level, String message, String type) {}
  public void onStartTransfer(int a, String b, int c, String d) {}
  public void onEndTransfer(int a, String b, int c, String d) {}
  public void onRedirect(int a, String b, int c, String d, boolean[] accept) {}
  public void onReady(int code, String description) {}
  public void onTimeout(int code, String description) {}
  public void onSslServerAuthentication(byte[] cert, String a, String b, String c, boolean[] accept) {}
  public void onSslStatus(String message) {}
  public void onMessageInfo(String a, String b, String c, String d, String e) {}
}
