package VelreBex;

public class ConnectionWrapper extends SecureClient implements MessageListener, TransferListener {
   MessageEngine engine = null;
   private boolean connected = false;
   private boolean disposed = false;
   private ProtocolWriter listener = null;

   public ConnectionWrapper(Object owner, Object config) {
      super(new PacketFormat(), config);
      if (owner instanceof ProtocolWriter) {
         this.listener = (ProtocolWriter)owner;
      }

      this.engine = new MessageEngine(this, config);

      try {
         this.engine.setSecure(true);
         this.engine.setMode(2);
      } catch (ErrorCodeException ignored) {
      }

      super.fromHeader = "AS3-From";
      super.toHeader = "AS3-To";
      super.versionHeader = "AS3-Version";
   }

   public void setIdentifier(String identifier) {
      super.identifier = identifier;
   }

   public void setLogFilename(String fileName) {
      this.setLogTarget(fileName);
   }

   @Override
   public void onErrorReport(String source, int code, String message) {
      if (this.listener != null) {
         this.listener.writeErrorReport(source, code, message);
      }

   }

   @Override
   public void onMessage(int code, String message) {
      if (this.listener != null) {
         this.listener.writeTextMessage(code, message);
      }

   }

   public void execute(String command) throws ErrorCodeException {
      this.engine.execute(command);
   }

   @Override
   protected String handleProperty(PropertyAccessor accessor) throws ErrorCodeException {
      if (accessor.is("SignatureType")) {
         if (accessor.isGet()) {
            return this.getSignatureType();
         }
      } else if (accessor.is("EncryptionType")) {
         if (accessor.isGet()) {
            return this.getEncryptionType();
         }
      } else if (accessor.is("UseIPv6")) {
         if (accessor.isGet()) {
            return "" + this.engine.isUseIPv6();
         }

         this.engine.setUseIPv6(accessor.getBoolean());
      } else if (accessor.is("LogFilename")) {
         if (accessor.isGet()) {
            return this.getLogFilename();
         }

         this.openLog(accessor.getString());
      } else if (accessor.is("Timeout")) {
         if (accessor.isGet()) {
            return "" + this.engine.getTimeout();
         }

         this.engine.setTimeout(accessor.getInt());
      } else if (accessor.is("MaskSensitive")) {
         if (accessor.isGet()) {
            return "" + this.engine.isMaskSensitive();
         }

         this.engine.setMaskSensitive(accessor.getBoolean());
      } else if (accessor.is("LogOptions")) {
         super.handleProperty(accessor);
      } else if (accessor.is("LogDebug")) {
         super.handleProperty(accessor);
      } else if (accessor.is("RequireEncrypt")) {
         super.handleProperty(accessor);
      } else if (accessor.is("RequireSign")) {
         super.handleProperty(accessor);
      } else {
         return this.engine.handleProperty(accessor);
      }

      return "";
   }

   @Override
   public void begin() throws ErrorCodeException {
      this.engine.begin();
   }

   @Override
   void end() throws ErrorCodeException {
      this.engine.end();
   }

   public void setUsername(String username) {
      this.engine.setUsername(username);
   }

   public void setDatabaseName(String databaseName) {
      this.engine.setDatabaseName(databaseName);
   }

   public void setMaskSensitive(String value) throws ErrorCodeException {
      this.engine.setMaskSensitive(value);
   }

   @Override
   public int getTimeout() {
      return this.engine.getTimeout();
   }

   @Override
   public void setTimeout(int timeout) {
      this.engine.setTimeout(timeout);
   }

   @Override
   public void onFileInfo(String name, String path, boolean directory, long size, String modified) {
      if (this.listener != null) {
         this.listener.writeFileInfo(name, path, directory, size, modified);
      }

   }

   @Override
   public void onStatus(int status) {
      if (this.listener != null) {
         this.listener.writeStatus(status);
      }

   }

   @Override
   public void onChunk(String name, byte[] data) {
      if (this.listener != null) {
         this.listener.writeBytesChunk(name, data);
      }

   }

   @Override
   public void onNotice(int code, String message) {
      if (this.listener != null) {
         this.listener.writeNotice(code, message);
      }

   }

   @Override
   public void onAck(int code) {
      if (this.listener != null) {
         this.listener.writeAck(code);
      }

   }

   @Override
   public void onBinaryRecord(int direction, long offset, int length, byte[] data) {
      if (this.listener != null) {
         this.listener.writeBinaryRecord(direction, offset, length, data);
      }

   }

   @Override
   public void onLine(String line) {
      if (this.listener != null) {
         this.listener.writeLine(line);
      }

   }

   @Override
   public void onBlob(byte[] data, String source, String name, String type, boolean[] handled) {
      if (this.listener != null) {
         this.listener.writeBlob(data, source, name, type, handled);
      }

   }

   public void setSecure(boolean secure) throws ErrorCodeException {
      if (this.engine != null) {
         this.engine.setSecure(secure);
      }

   }

   public void setVersion(int version) throws ErrorCodeException {
      this.engine.setVersion(version);
   }
}
