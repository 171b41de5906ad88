/*
 * Configures and runs a TLS handshake over an existing socket. Setters hold the protocol, key
 * store, cipher suite and strength settings, and createSocket wraps the raw socket, applies the
 * filtered and optionally DHE-first suite list, then starts the handshake. With a parent
 * connection the handshake runs on its own thread, and completion is signalled through syncLock
 * and a one-element done flag; without one it runs inline. handshakeDone records the negotiated
 * protocol, cipher and key sizes in sessionInfo and passes failures to the parent as well.
 * wrapSocket, onReset, onClose, onConfigChanged, logMessage and finishHandshake have empty bodies
 * here.
 */
package VelreBex;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

class SslConnection extends Connection2 {

  static final String[] protocolNames =
      new String[]{
        "TLSv1", 
        "TLSv1.1", 
        "TLSv1.2", 
        "TLSv1.3",
        "SSLv3", 
        "SSLv2Hello", 
        ""};

  /**
   * Seven entries, the same count as protocolNames; each mask covers two adjacent bits, and no two
   * masks overlap.
   */
  static final int[] cipherMasks =
      new int[]{
        192,
        768,
        3072,
        12288,
        48,
        12,
        3};
  protected String protocol;
  protected String keyStore;
  protected String alias;
  protected boolean preferDhe;
  protected boolean useEnabledSuites;
  protected String keyManagerAlgorithm;
  protected String trustManagerAlgorithm;
  protected String keyPassword;
  protected int minStrength;
  protected String[] cipherSuites;
  protected Hashtable sessionInfo;
  protected String negotiatedParameters;
  /**
   * The default 4032 is 192 + 768 + 3072, the union of the first three cipherMasks entries.
   */
  protected int strengthMask;
  protected KeyMaterial keyManager;
  protected KeyMaterial trustManager;
  protected KeyMaterial clientKeyStore;
  protected SslParameters sslParameters;
  protected String serverName;
  protected String applicationProtocol;
  protected Connection2 parent;
  protected Socket socket;
  protected SSLSocket sslSocket;

  /**
   * sessionInfo is sized for the six SSLNegotiated* attributes that handshakeDone stores.
   */
  SslConnection(Connection2 parent, Object pool) {
    super(pool);
    protocol = "TLS";
    keyStore = "";
    alias = "";
    applicationProtocol = "";
    preferDhe = false;
    keyManagerAlgorithm = "SunX509";
    trustManagerAlgorithm = keyManagerAlgorithm;
    keyPassword = "";
    sessionInfo = new Hashtable(6);
    negotiatedParameters = "";
    strengthMask = 4032;
    // The single "*" entry means "take the socket's own suite list" in enabledCipherSuites.
    cipherSuites = new String[]{"*"};
    keyManager = null;
    trustManager = null;
    sslParameters = new SslParameters();
    serverName = "";
    clientKeyStore = null;
    this.parent = parent;
    // javaVersion is inherited; from 5.0 on, "*" expands to the socket's enabled suites rather
    // than all supported ones.
    useEnabledSuites = javaVersion >= 5.0;
  }

  /**
   * Returns a key size guessed from the suite name, or 0 if the name has neither "_WITH_" nor a
   * leading "TLS_". A known cipher name after the marker sets a default size, and any later
   * all-digit "_" token overrides it; with no known name, k stays -1 and the whole name is
   * scanned. Example: "TLS_RSA_WITH_AES_128_CBC_SHA256" gives 128 ("SHA256" fails to parse), and
   * "SSL_RSA_WITH_3DES_EDE_CBC_SHA" keeps 168.
   */
  private int cipherStrengthOf(String cipherSuite) {
    cipherSuite = cipherSuite.toUpperCase();
    int cipherSuiteSize = 0;
    int withIndex = cipherSuite.indexOf("_WITH_");
    if (withIndex != -1 || cipherSuite.startsWith("TLS_")) {
      int j = withIndex == -1 ? "TLS_".length() : withIndex + "_WITH_".length();
      String remainder = cipherSuite.substring(j);
      int k = -1;
      if (remainder.startsWith("FORTEZZA_CBC")) {
        cipherSuiteSize = 96;
        k = j + "FORTEZZA_CBC".length();
      } else if (remainder.startsWith("IDEA_CBC")) {
        cipherSuiteSize = 128;
        k = j + "IDEA_CBC".length();
      } else if (remainder.startsWith("RC2_CBC")) {
        cipherSuiteSize = 0;
        k = j + "RC2_CBC".length();
      } else if (remainder.startsWith("RC4")) {
        cipherSuiteSize = 0;
        k = j + "RC4".length();
      } else if (remainder.startsWith("DES40_CBC")) {
        cipherSuiteSize = 40;
        k = j + "DES40_CBC".length();
      } else if (remainder.startsWith("DES_CBC")) {
        cipherSuiteSize = 56;
        k = j + "DES_CBC".length();
      } else if (remainder.startsWith("3DES_EDE_CBC")) {
        cipherSuiteSize = 168;
        k = j + "3DES_EDE_CBC".length();
      } else if (remainder.startsWith("CHACHA20_POLY1305")) {
        cipherSuiteSize = 256;
        k = j + "CHACHA20_POLY1305".length();
      }
      // the last numeric token after the cipher name, if any, gives the size
      String sizeStr = cipherSuite.substring(k + 1);
      StringTokenizer st = new StringTokenizer(sizeStr, "_");
      while (st.hasMoreTokens()) {
        try {
          // Every numeric token overwrites the previous one, so the last one wins; non-numeric
          // tokens are skipped.
          cipherSuiteSize = Integer.parseInt(st.nextToken());
        } catch (Exception ex) {
        }
      }
    }
    return cipherSuiteSize;
  }

  /**
   * An empty configured list is returned as is. A leading "*" swaps in the socket's list, and any
   * other list is used verbatim. When minStrength is nonzero, only suites whose cipherStrengthOf
   * value reaches it are kept, so a suite scored 0 is dropped by any positive minimum.
   */
  private String[] enabledCipherSuites() {
    if (cipherSuites.length == 0) {
      return cipherSuites;
    }
    String[] suites;
    if (cipherSuites[0].equals("*")) {
      suites = useEnabledSuites ? sslSocket.getEnabledCipherSuites()
                                : sslSocket.getSupportedCipherSuites();
    } else {
      suites = cipherSuites;
    }
    if (minStrength != 0) {
      Vector v = new Vector();
      for (int i = 0; i < suites.length; ++i) {
        String str = suites[i];
        int k = cipherStrengthOf(str);
        if (k >= minStrength) {
          v.addElement(str);
        }
      }
      return (String[])v.toArray(new String[v.size()]);
    }
    return suites;
  }

  void onReset() {
  }

  void onClose() throws NtlmException {
  }

  void onConfigChanged() {
  }

  Object getCertificateChain() {
    return null;
  }

  void setContext(Object context) {
  }

  /**
   * Returns null until an SSL socket has been assigned.
   */
  Object getSslSession() {
    return (this.sslSocket == null) ? null : this.sslSocket.getSession();
  }

  void wrapSocket(Socket rawSocket, String hostName, boolean createNewSocket,
                  Object keyManagers, boolean negotiatedTls13)
      throws NtlmException {
  }

  /**
   * Must run after sslSocket exists, since it reads that socket's suite lists and then sets both
   * the enabled suites and the client/server mode on it.
   */
  protected void applyCipherSuites(boolean clientMode) {
    String[] enabledSuites = enabledCipherSuites();
    if (isPreferDhe()) {
      // move DHE suites to the front
      int j = 0;
      for (int i = 0; i < enabledSuites.length; ++i) {
        if (enabledSuites[i].contains("_DHE_") && (j < i)) {
          String str = enabledSuites[j];
          enabledSuites[j] = enabledSuites[i];
          enabledSuites[i] = str;
          ++j;
        }
      }
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < enabledSuites.length; ++i) {
      sb.append(enabledSuites[i]);
      if (i < enabledSuites.length - 1) {
        sb.append("; ");
      }
    }
    logMessage("Enabling requested cipher suites [" + sb + "]");
    sslSocket.setEnabledCipherSuites(enabledSuites);
    sslSocket.setUseClientMode(clientMode);
  }

  /**
   * Clears pendingError before throwing, so each stored error is raised only once.
   */
  void checkError() throws NtlmException {
    if (pendingError != null) {
      logMessage(pendingError.getMessage());
      NtlmException e = pendingError;
      pendingError = null;
      throw e;
    }
  }

  /**
   * Normalized through Base64Codec, with "*" mapped to "TLS"; onConfigChanged fires only when the
   * stored value actually changes.
   */
  void setProtocol(String protocol) {
    String oldProtocol = this.protocol;
    this.protocol = Base64Codec.normalize(protocol);
    if (this.protocol.equals("*")) {
      this.protocol = "TLS";
    }
    if (!this.protocol.equals(oldProtocol)) {
      onConfigChanged();
    }
  }

  String getProtocol() {
    return protocol;
  }

  void setPreferDhe(boolean preferDhe) {
    this.preferDhe = preferDhe;
  }

  boolean isPreferDhe() {
    return preferDhe;
  }

  void setUseEnabledSuites(boolean useEnabledSuites) {
    this.useEnabledSuites = useEnabledSuites;
  }

  boolean isUseEnabledSuites() {
    return useEnabledSuites;
  }

  /**
   * A changed key store triggers onReset, onClose and onConfigChanged in that order; setting the
   * same value does nothing.
   */
  void setKeyStore(String newKeyStore) throws NtlmException {
    String oldKeyStore = this.keyStore;
    this.keyStore = Base64Codec.normalize(newKeyStore);
    if (!this.keyStore.equals(oldKeyStore)) {
      onReset();
      onClose();
      onConfigChanged();
    }
  }

  String getKeyStore() {
    return keyStore;
  }

  /**
   * Compares by identity. Clearing a present store or installing a different instance triggers the
   * reset sequence, while setting null over null or re-setting the same object does not.
   */
  void setClientKeyStore(KeyMaterial newKeyStore) throws NtlmException {
    KeyMaterial oldKeyStore = this.clientKeyStore;
    this.clientKeyStore = newKeyStore;
    boolean keyStoreRemoved = (newKeyStore == null) && (oldKeyStore != null);
    boolean keyStoreReplaced = (newKeyStore != null) && (newKeyStore != oldKeyStore);
    if (keyStoreRemoved || keyStoreReplaced) {
      onReset();
      onClose();
      onConfigChanged();
    }
  }

  public void setKeyManager(KeyMaterial keyManager) throws NtlmException {
    this.keyManager = keyManager;
  }

  public void setSslParameters(SslParameters sslParameters) {
    this.sslParameters = sslParameters;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public String getApplicationProtocol() {
    return applicationProtocol;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  KeyMaterial getTrustManager() {
    return trustManager;
  }

  void setMinStrength(int minStrength) {
    this.minStrength = minStrength;
  }

  int getMinStrength() {
    return minStrength;
  }

  void setStrengthMask(int strengthMask) {
    this.strengthMask = strengthMask;
  }

  int getStrengthMask() {
    return strengthMask;
  }

  /**
   * Splits on ";" and trims each part, so "A ; B" gives {"A", "B"}. An empty string yields zero
   * suites, which later leaves the enabled list empty.
   */
  void setCipherSuites(String cipherSuiteList) {
    Vector v = new Vector();
    StringTokenizer st =
        new StringTokenizer(Base64Codec.normalize(cipherSuiteList), ";");
    while (st.hasMoreTokens()) {
      String cipherSuite = st.nextToken().trim();
      v.addElement(cipherSuite);
    }
    cipherSuites = (String[])v.toArray(new String[v.size()]);
  }

  /**
   * Joins with "; ", so the result fed back to setCipherSuites gives the same list.
   */
  String getCipherSuitesText() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < cipherSuites.length; ++i) {
      sb.append(cipherSuites[i]);
      if (i < cipherSuites.length - 1) {
        sb.append("; ");
      }
    }
    return sb.toString();
  }

  public Hashtable getSessionInfo() {
    return sessionInfo;
  }

  public String getNegotiatedParameters() {
    return negotiatedParameters;
  }

  /**
   * Stores the raw socket first so handshakeDone can hand it to finishHandshake. If an abort state
   * is set after the suites are applied, the SSL socket is returned without a handshake. Client
   * authentication is configured only in server mode.
   */
  Socket createSocket(Socket rawSocket, String hostName, boolean clientMode,
                      boolean httpTunnelViaBridge, boolean clientAuthRequired, boolean createNewSocket,
                      Object keyManagers, boolean negotiatedTls13)
      throws NtlmException {
    socket = rawSocket;
    wrapSocket(rawSocket, hostName, createNewSocket, keyManagers, negotiatedTls13);
    applyCipherSuites(clientMode);
    if (getAbortState() != null) {
      return sslSocket;
    }
    if (!clientMode) {
      sslSocket.setNeedClientAuth(clientAuthRequired);
    }
    startHandshake(httpTunnelViaBridge);
    return sslSocket;
  }

  /**
   * Callers hold syncLock, which the final notifyAll needs. The done flag makes a second call a
   * no-op, so finishHandshake runs once per handshake.
   */
  private void handshakeDone(NtlmException e, boolean[] done) {
    if (done[0]) {
      return;
    }
    done[0] = true;
    if (e == null) {
      SSLSession session = (sslSocket == null) ? null : sslSocket.getSession();
      logMessage(
          "Ending handshake sequence. Negotiated SSL parameters: " +
          ((session == null) ? null : session.getCipherSuite()));
      logMessage(
          "Selected TLS Version: " +
          ((session == null) ? null : session.getProtocol()));
      // Any exception from the suite lookup, including one from a null session, is swallowed, so
      // sessionInfo may keep older or missing values.
      try {
        CipherSuiteInfo cp = CipherSuiteInfo.lookup(
            CipherSuiteInfo.codeOf(session.getCipherSuite(), suiteRegistry), suiteOptions);
        String message = "Negotiated SSL parameters: Protocol: " +
                         ((session == null) ? "" : session.getProtocol());
        // Cipher strength is reported as 8 × getKeyLength(), while key exchange strength below
        // uses the raw value.
        message += " Cipher: " + cp.getCipherName() +
                   " Cipher strength: " + 8 * cp.getKeyLength();
        if (!cp.isHashless()) {
          message += " Hash: " + cp.getHashName();
          message += " Hash Strength: " + Base64Codec.formatNumber(cp.getHashStrength(), 4);
        }
        message +=
            " Key exchange: " + cp.getKeyExchange() + " Key exchange strength: " + cp.getKeyLength();
        String value = (session == null) ? "" : session.getProtocol();
        SessionAttributes.put(sessionInfo, "SSLNegotiatedVersion", value);
        SessionAttributes.put(sessionInfo, "SSLNegotiatedCipher", cp.getCipherName());
        SessionAttributes.put(sessionInfo, "SSLNegotiatedCipherSuite", cp.getSuiteName());
        value = 8 * cp.getKeyLength() + "";
        SessionAttributes.put(sessionInfo, "SSLNegotiatedKeySize", value);
        SessionAttributes.put(sessionInfo, "SSLNegotiatedKeyExchange", cp.getKeyExchange());
        SessionAttributes.put(sessionInfo, "SSLNegotiatedKeyExchangeSize", cp.getKeyLength() + "");
        logMessage(message);
        // The application protocol is read only when an alias is set, and it stays "" if the
        // reflective call fails.
        if (alias.length() > 0) {
          applicationProtocol = "";
          try {
            // looked up reflectively since older runtimes lack this method
            Class clazz = Class.forName("javax.net.ssl.SSLSocket");
            Method m =
                clazz.getDeclaredMethod("getApplicationProtocol", new Class[0]);
            applicationProtocol = (String)m.invoke(sslSocket, new Object[0]);
          } catch (Exception ignored) {
          }
        }

      } catch(Exception exc) {

      }
    } else {
      logMessage("Handshake failed. " + e.getMessage());
      // The error is reported on this connection and, if present, on the parent too.
      reportError(e);
      if (parent != null) {
        parent.reportError(e);
      }
    }
    finishHandshake(e, socket, sslSocket);
    syncLock.notifyAll();
  }

  /**
   * done is a one-element array so the anonymous thread can set it. With a parent, the handshake
   * runs on a new thread and the call continues at once; without one, it finishes inline before
   * checkError.
   */
  void startHandshake(boolean httpTunnelViaBridge) throws NtlmException {
    boolean[] done = {
      false};

    logMessage("Starting handshake sequence.");
    if (parent != null) {
      (new Thread() {
        @Override
        public void run() {
          try {
            sslSocket.startHandshake();
            synchronized (syncLock) {
              handshakeDone(null, done);
            }
          } catch (IOException e) {
            synchronized (syncLock) {
              String message =
                  "Cannot conclude ssl handshake. Cause: " + e.getMessage() +
                  ".";
              NtlmException newEx =
                  new NtlmException(13003, message);
              handshakeDone(newEx, done);
            }
          }
        }

      }).start();
    } else {
      try {
        sslSocket.startHandshake();
        synchronized (syncLock) {
          handshakeDone(null, done);
        }
      } catch (IOException e) {
        synchronized (syncLock) {
          String message =
              "Cannot conclude ssl handshake. Cause: " +
              e.getMessage() + ".";
          NtlmException newEx = new NtlmException(13003, message);
          handshakeDone(newEx, done);
        }
      }

    }

    checkError();
    // Only the bridged-tunnel case waits for the background handshake; otherwise the caller
    // returns while it may still be running.
    if (!(httpTunnelViaBridge)) {
      return;
    }
    // wait(100) releases syncLock so the handshake thread can enter handshakeDone. Between waits,
    // parent events are pumped and errors rechecked; interrupts are ignored and the loop goes on
    // until done is set.
    synchronized (syncLock) {
      do {
        checkError();
        if (done[0])
          break;
        if (parent != null) {
          parent.processEvents();
        }
        try {
          syncLock.wait(100L);
        } catch (InterruptedException e) {
        }

      }

      while (true);
    }

    logMessage("Finishing handshake sequence.");
  }

  /**
   * Hex of Base64Codec.digest over the certificate's DER encoding, or "" if encoding or digesting
   * throws.
   */
  protected String certificateFingerprint(X509Certificate cert) {
    try {
      return Base64Codec.toHex(Base64Codec.digest(cert.getEncoded()));
    } catch (Exception ignored) {
    }
    return "";
  }

  boolean isSslSocket(Socket socket) {
    return socket instanceof SSLSocket;
  }

  void sendData(byte[] data, String requestLine, String headers, String reserved,
                boolean[] paramsToSet) {
  }

  void receiveData(byte[] data, String responseLine, String responseHeaders, String reserved,boolean[] paramsToSet) {
  }

  void logMessage(String message) {
  }

  void finishHandshake(NtlmException e, Object pool, Object connection) {
  }

}
