package VelreBex;

import java.util.List;

public class LoginSettings extends ConnectionSettings {
   public String user;
   public String password;
   public String server;
   public int port = 1433;
   public boolean encrypt = false;
   public int ntlmVersion = 1;
   public String domain = "";
   public int timeout = 30;
   public boolean integratedSecurity = false;
   public String clientHostName;
   public String database;
   public String applicationName;
   public String language = "us_english";
   public String applicationType = "Application";
   public long tdsProtocolVersion = 67108980L;
   public long collationValue = 38735446068L;
   public String logFile;
   public int verbosity;
   public String maxLogFileSize;
   public String firewallServer;
   public int firewallPort;
   public String firewallUser;
   public String firewallPassword;
   public String firewallType = "";
   public int sslClientCertType;
   public String sslClientCert;
   public String sslClientCertPassword;
   public String sslClientCertSubject;
   public String sslServerCert;
   public boolean useSsh;
   public String sshAuthMode;
   public String sshServer;
   public int sshPort;
   public String sshUser;
   public String sshPassword;
   public String sshServerFingerprint;
   public int sshClientCertType;
   public String sshClientCert;
   public String sshClientCertPassword;
   public String sshClientCertSubject;
   public int maxPacketsToBuffer;
   public int batchSize;
   /** Rows per file of a COPY batch (BatchOperationMode=COPY); 0 puts every row in one file. */
   public int copyBatchSize;
   public String applicationIntent;
   public boolean ignoreGroupNumber;
   public String charset;
   public int maxTdsPacketSize;
   public boolean queryPassthrough = true;
   public String authScheme;
   public boolean includeSystemObjects;
   public boolean includeTableTypes;
   public boolean includeSystemSchemas;
   public String tableExtendedProperty = null;
   public String columnExtendedProperty = null;
   public boolean encryptPassword = false;
   public boolean enableAlwaysEncrypted = false;
   public int columnEncryptionVersion = -1;
   public boolean enableBatching = true;
   public String dateTimeStringFormat;
   public String timeStringFormat;
   public String transactionMode = "IMPLICIT";
   public String isolationLevel = "DEFAULT";
   public boolean logDebug = false;
   public boolean ignoreSqlVariant = false;
   public List<String> extraProperties = null;
   public String previousDatabase;
   // the server program and its version (major, minor, build high, build low byte) as the LOGINACK gives them
   public String serverProgram;
   public int[] serverVersion;

   static LoginSettings fromProperties(ConnectionContext context) throws Exception {
      LoginSettings settings = new LoginSettings();
      settings.server = context.getProperty("server");
      if (settings.server != null && settings.server.indexOf(",") != -1) {
         String[] parts = ExceptionFormatter.split(settings.server, ",");
         if (parts.length > 1) {
            settings.server = parts[0];
            settings.port = Integer.parseInt(parts[1]);
         }
      } else {
         settings.port = ExceptionFormatter.toInt(context.getProperty("port"), 1433);
      }

      settings.timeout = ExceptionFormatter.toInt(context.getProperty("Timeout"), 30);
      settings.encrypt = ExceptionFormatter.toBoolean(context.getProperty("Encrypt"), false) || ExceptionFormatter.toBoolean(context.getProperty("UseSSL"), false);
      settings.integratedSecurity = ExceptionFormatter.toBoolean(context.getProperty("IntegratedSecurity"), false);
      if (settings.integratedSecurity) {
         settings.authScheme = "NTLM";
      } else {
         String scheme = ExceptionFormatter.orDefault(context.getProperty("authscheme"), "Password");
         if (ExceptionFormatter.equalsIgnoreCase("AUTO", scheme)) {
            settings.authScheme = "Password";
         } else {
            settings.authScheme = scheme;
         }
      }

      settings.ntlmVersion = ExceptionFormatter.toInt(context.getProperty("NTLMVersion"), 1);
      settings.domain = context.getProperty("Domain");
      settings.sslClientCertType = ExceptionFormatter.toCertType(context.getProperty("SSLClientCertType"));
      settings.sslClientCert = context.getProperty("SSLClientCert");
      settings.sslClientCertPassword = context.getProperty("SSLClientCertPassword");
      settings.sslClientCertSubject = context.getProperty("SSLClientCertSubject");
      settings.sslServerCert = context.getProperty("SSLServerCert");
      settings.firewallServer = context.getProperty("FirewallServer");
      settings.firewallPort = ExceptionFormatter.toInt(context.getProperty("FirewallPort"), -1);
      settings.firewallUser = context.getProperty("FirewallUser");
      settings.firewallPassword = context.getProperty("FirewallPassword");
      settings.firewallType = ExceptionFormatter.orDefault(context.getProperty("FirewallType"), "");
      settings.user = context.getProperty("user");
      settings.password = context.getProperty("password");
      settings.database = context.getProperty("database");
      String appName = context.getProperty("ApplicationName");
      String appKey = context.getProperty("CDataApp");
      if (!ExceptionFormatter.isEmpty(appKey)) {
         appName = "Acme_" + appKey;
      } else if (ExceptionFormatter.isEmpty(appName)) {
         String edition = DriverInfo2.getProductInfo("Edition");
         appName = "Acme_" + edition;
      }

      settings.applicationName = appName;
      settings.logFile = context.getProperty("Logfile");
      settings.verbosity = ExceptionFormatter.toInt(context.getProperty("Verbosity"), 0);
      settings.maxLogFileSize = context.getProperty("maxlogfilesize");
      settings.maxPacketsToBuffer = ExceptionFormatter.toInt(context.getProperty("MaxPacketsToBuffer"), 500);
      settings.batchSize = ExceptionFormatter.toInt(context.getProperty("BatchSize"), 0);
      settings.copyBatchSize = ExceptionFormatter.toInt(context.getProperty("CopyBatchSize"), 0);
      settings.applicationIntent = context.getProperty("applicationIntent");
      settings.ignoreGroupNumber = ExceptionFormatter.toBoolean(context.getProperty("ignoreGroupNumber"), true);
      settings.charset = context.getProperty("charset");
      settings.maxTdsPacketSize = ExceptionFormatter.toInt(context.getProperty("MaxTDSPacketSize"), 4096);
      settings.queryPassthrough = ExceptionFormatter.toBoolean(context.getProperty("QueryPassthrough"), true);
      settings.includeSystemObjects = ExceptionFormatter.toBoolean(context.getProperty("IncludeSystemObjects"), false);
      settings.includeTableTypes = ExceptionFormatter.toBoolean(context.getProperty("IncludeTableTypes"), true);
      settings.includeSystemSchemas = ExceptionFormatter.toBoolean(context.getProperty("IncludeSystemSchemas"), true);
      if (context instanceof PropertyContext) {
         settings.extraProperties = IndexNameUtil.getNames((PropertyContext)context);
      }

      settings.useSsh = ExceptionFormatter.toBoolean(context.getProperty("UseSSH"), false);
      settings.sshAuthMode = context.getProperty("SSHAuthMode");
      settings.sshUser = context.getProperty("SSHUser");
      settings.sshPassword = context.getProperty("SSHPassword");
      settings.sshServer = context.getProperty("SSHServer");
      settings.sshPort = ExceptionFormatter.toInt(context.getProperty("SSHPort"), 22);
      settings.sshServerFingerprint = context.getProperty("SSHServerFingerPrint");
      settings.sshClientCert = context.getProperty("SSHClientCert");
      settings.sshClientCertType = ExceptionFormatter.toCertType(context.getProperty("SSHClientCertType"));
      settings.sshClientCertSubject = context.getProperty("SSHClientCertSubject");
      settings.sshClientCertPassword = context.getProperty("SSHClientCertPassword");
      settings.tableExtendedProperty = context.getProperty("TableExtendedProperty");
      settings.columnExtendedProperty = context.getProperty("ColumnExtendedProperty");
      settings.encryptPassword = ExceptionFormatter.toBoolean(context.getProperty("EncryptPassword"), false);
      settings.enableAlwaysEncrypted = ExceptionFormatter.toBoolean(context.getProperty("EnableAlwaysEncrypted"), false);
      settings.dateTimeStringFormat = context.getProperty("DateTimeStringFormat");
      settings.timeStringFormat = context.getProperty("TimeStringFormat");
      if (ExceptionFormatter.endsWith(settings.server, "dynamics.com", true)) {
         settings.enableBatching = false;
      }

      String ignoreTypes = context.getProperty("ignoretypes");
      if (!ExceptionFormatter.isEmpty(ignoreTypes)) {
         String[] types = ExceptionFormatter.splitChars(ignoreTypes, ',');

         for(int i = 0; i < types.length; ++i) {
            if (ExceptionFormatter.equalsIgnoreCase("sql_variant", types[i])) {
               settings.ignoreSqlVariant = true;
            }
         }
      }

      return settings;
   }

   @Override
   public LoginSettings getSettings() {
      return this;
   }

   @Override
   public long getHandle() {
      return 0L;
   }

   @Override
   public void setHandle(long handle) {
   }

   @Override
   public void setActive(boolean active) {
   }

   @Override
   public TdsConnection getConnection() {
      return null;
   }

   /** The database the session works in. */
   public String getCurrentDatabase() {
      return this.database;
   }

   /** Whether statements go to the server as written (QueryPassthrough). */
   public boolean isPassthrough() {
      return this.queryPassthrough;
   }
}
